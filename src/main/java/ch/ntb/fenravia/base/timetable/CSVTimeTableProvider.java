package ch.ntb.fenravia.base.timetable;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

import java.util.List;

public class CSVTimeTableProvider extends AbstractTimeTableProvider
{
	/**
	 * The *.csv file to read
	*/
	private String csvFile;

	/**
	 * Default constructor
	 */
	public CSVTimeTableProvider()
	{
		csvFile = null;
	}

	public CSVTimeTableProvider(String csvFile)
	{
		this.csvFile = csvFile;
	}
	
	/**
	 * Rows are appended to timetableItems, so calling this twice duplicates the items.
	 */
	@Override
	public void processTimetableProvider(IResourceProvider rp) throws Exception
	{
		if (csvFile == null)
		{
			throw new Exception("csvFile is null");
		}
		
		if (rp == null)
		{
			throw new Exception("Resource provider was null");
		}
		
		List<String[]> columns = rp.readRawCsvFile(csvFile);
		setupTimetable(columns);
	}

	/** 
	 * Setup the timetable from csvColums List
	 * 
	  * @param csvColums List of String-Arrays, one per csv row; the first element holds the ";"-separated row
	 */
	private void setupTimetable(List<String[]> csvColums)
	{
		// Row 0 holds the names; -1 keeps trailing empty fields so the column count matches the
		// header. For example "A;B;" gives 3 columns.
		String[] destinationNames = csvColums.get(0)[0].split(";", -1);
		int numberOfDestinations = destinationNames.length;
		
		// Create the list of timetable items and fill in the destination names
		// Hence we exactly know how many TimetableItems are
		// created with names we can fill in the departure times later
		TimeTableItem[] items = new TimeTableItem[numberOfDestinations];
		for (int x = 0; x < numberOfDestinations; x++ )
		{
			items[x] = new TimeTableItem(destinationNames[x]);
		}
		
		// For all rows in the csv-file (start at 1 to skip the line where the destonation names are)
		for (int i = 1; i < csvColums.size(); i++)
		{
			String[] times = csvColums.get(i)[0].split(";", -1);
			
			// A row with more fields than the header throws ArrayIndexOutOfBoundsException;
			// shorter rows leave the later columns without an entry.
			for (int x = 0; x < times.length; x++)
			{
				if (times.length > 0)
				{
					// Note: timetables can contain empty columns
					// if this is because the there are no more departures available
					// for one destination
					// or there is no destination at the line at the current time
					items[x].getDestinationDepartureTimes().add(times[x]);
				}
			}
		}
		
		for (int x = 0; x < numberOfDestinations; x++)
		{
			timetableItems.add(items[x]);
		}
	}
	
}
