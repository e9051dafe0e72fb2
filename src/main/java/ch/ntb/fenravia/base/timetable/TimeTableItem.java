package ch.ntb.fenravia.base.timetable;

import java.util.ArrayList;

/**
 * This is the timetable item (LineDisplayModel), for which the possible destination times are kept
 *  
 */
public class TimeTableItem
{
	/**
	 * Starts with empty strings and an empty mutable time list, so getters never return null.
	 */
	public TimeTableItem()
	{
		super();
		this.destinationImage = "";
		this.destinationName = "";
		this.destinationDepartureTimes = new ArrayList<String>();
	}

	public TimeTableItem(String destinationName)
	{
		this();
		this.destinationName = destinationName;
	}

	/**
	 * 
	 * Name of the destination stop this timetable item departs to
	 */
	String destinationName;

	/**
	 * Image of the destination stop this timetable item departs to
	 */
	String destinationImage;

	/**
	 * Departure times of the destination stop
	 */
	ArrayList<String> destinationDepartureTimes;

	/**
	 * Constructor setting the destination name and departure times
	 * 
	 * @param destinationName
	 *            Name of the destination stop
	 * @param destinationDepartureTimes
	 *            Departure time of the destination stop
	 */
	public TimeTableItem(String destinationName, ArrayList<String> destinationDepartureTimes)
	{
		this.destinationName = destinationName;
		this.destinationDepartureTimes = destinationDepartureTimes;
	}

	public ArrayList<String> getDestinationDepartureTimes()
	{
		return destinationDepartureTimes;
	}

	public String getDestinationName()
	{
		return destinationName;
	}
}
