package ch.ntb.fenravia.base.timetable;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.util.ArrayList;

/**
 * Source of timetable lines; call processTimetableProvider before reading the items.
 */
public interface ITimeTableProvider
{
    /**
     * Execute the necessary steps to create a timetable from a file
     * 
     * @param rp
     *            IRessourceProvider
     * @throws Exception
     */
	void processTimetableProvider(IResourceProvider rp) throws Exception;

	/**
	 * Get the list with the created  timetables
	 * 
	 * @return the list with the created timetables
	 */
	ArrayList<TimeTableItem> getTimetableItems();

	/**
	 * Select the next departure time
	 * @param tableItem the timetable item  (line) for which the next displayed departure time should be obtained
	 * @return the next departure time as string
	 */
	String getNextDepartureTime(TimeTableItem tableItem);
}
