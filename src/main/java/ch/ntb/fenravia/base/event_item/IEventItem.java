package ch.ntb.fenravia.base.event_item;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

/**
 * 
 * Interface for EventItem. An eventItem represents a single piece of informmation that can be presented to a user
 * 
 *
 */
public interface IEventItem {
	
	/**
	 * Returns the start of the event as a calendar, together with the end below.
	 */
	public java.util.Calendar getStartDate();
	public java.util.Calendar getEndDate();
	/**
	 * Returns display text built with the given resource provider for its localized parts.
	 */
	public String getFormatedDate(IResourceProvider rp);
	public String getFormatedCity(IResourceProvider rp);
	public String getEventLink();
	/**
	 * Returns the local file path where the event picture is stored.
	 */
	public String getBitmapPath();
	public String getTitle();
	public String getPostLink();
	public String getDayTimes();
	public String getDescription();
	public String getPhoneNumber();
	public String getLocation();
	public String getOrganizer();
	
	
}
