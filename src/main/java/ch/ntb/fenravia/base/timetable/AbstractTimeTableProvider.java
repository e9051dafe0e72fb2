/*
 * Base for timetable providers. Subclasses fill the shared timetableItems list in
 * processTimetableProvider. getNextDepartureTime then picks the entry to show for one item by
 * comparing its departure strings with the device's local clock.
 */
package ch.ntb.fenravia.base.timetable;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Abstract/base class for all TimeTableProviders
 *
 */
public abstract class AbstractTimeTableProvider implements ITimeTableProvider
{
	ArrayList<TimeTableItem> timetableItems = new ArrayList<TimeTableItem>();
	
	/**
	 * Default constructor
	 */

	public AbstractTimeTableProvider()
	{
	}
	
	@Override
	public abstract void processTimetableProvider(IResourceProvider resourceProvider) throws Exception;

	@Override
	public ArrayList<TimeTableItem> getTimetableItems()
	{
		return timetableItems;
	}

	@Override
	public String getNextDepartureTime(TimeTableItem tableItem)
	{
		// Get local time on device
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();
		String hour = new SimpleDateFormat("HH").format(now);
		String minute = new SimpleDateFormat("mm").format(now);
		
		// Turns the clock into a decimal number, so 14:05 becomes 14.05 and compares numerically
		// with departures written as hours.minutes. A non-numeric departure string makes
		// Double.valueOf throw NumberFormatException.
		double nowTime = Double.valueOf(String.format("%s:%s", hour, minute).replace(":", "."));
		
		
		// Returns the first non-empty time at or after now, so the list must be in ascending
		// order.
		for (int i = 0; i < tableItem.getDestinationDepartureTimes().size(); i++)
		{
			String s = tableItem.getDestinationDepartureTimes().get(i);
			
			if (s != null && !"".equals(s))
			{
				double departureTime = Double.valueOf(s);
				if (departureTime >= nowTime)
				{
					return s;
				}
			}
		}
		
		// After the last departure it wraps to the first entry, which may itself be empty, and an
		// empty list gives null.
		String s = (tableItem.getDestinationDepartureTimes().size() > 0) ? tableItem.getDestinationDepartureTimes().get(0) : null;
		return s;
	}
}
