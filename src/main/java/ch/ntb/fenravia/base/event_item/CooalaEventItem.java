/*
 * Event record built from strings read out of the event configuration. It turns the start and end
 * timestamps into calendars, maps the text "null" to a real null for phone, organizer and city,
 * and derives the local image path from the image link. The two getFormated methods build display
 * text, taking localized words from the IResourceProvider passed in.
 */
package ch.ntb.fenravia.base.event_item;

import ch.ntb.fenravia.base.contracts.IResourceProvider;

public class CooalaEventItem implements IEventItem {
	private int id;
	private String hub;
	private String postlink;
	private String event_link;
	private String picture_link;
	private java.util.Calendar startDate;
	private java.util.Calendar endDate;
	private String title;
	private String daytimes;
	private String description;
	private String phoneNumber;
	private String organizer;
	private String city;
	private String picture_path;

	public CooalaEventItem(int id, String hub, String postlink,
			String picture_link, String start_date, String end_date,
			String event_link, String downloadPath, String title,
			String daytimes, String description, String phoneNumber,
			String city, String organizer) {

		this.id = id;
		this.hub = hub;
		this.postlink = postlink;
		this.event_link = event_link;
		this.picture_link = picture_link;

		// start_date and end_date must be epoch milliseconds as decimal text; anything else makes
		// the constructor throw NumberFormatException.
		startDate = java.util.Calendar.getInstance();
		startDate.setTimeInMillis(Long.parseLong(start_date));
		endDate = java.util.Calendar.getInstance();
		endDate.setTimeInMillis(Long.parseLong(end_date));

		this.title = title;
		this.daytimes = daytimes;
		this.description = description;
		// A value given as the text "null" is stored as null, so getters return null and
		// getFormatedCity can test for it.
		if ("null".equals(phoneNumber)) {
			phoneNumber = null;
		}
		this.phoneNumber = phoneNumber;

		if ("null".equals(organizer)) {
			organizer = null;
		}
		this.organizer = organizer;

		if ("null".equals(city)) {
			city = null;
		}
		this.city = city;

		// the local file name is the last segment of the image link without query parameters
		String[] parts = picture_link.split("/");
		// Example: a link ending in "img/Photo.JPG?v=2" gives the last segment "Photo.JPG?v=2",
		// then "Photo.JPG", and the path downloadPath + separator + "photo.jpg". Links with the
		// same file name therefore share one local path.
		String[] removeParams = parts[parts.length - 1].split("\\?");
		picture_path = downloadPath + java.io.File.separator
				+ removeParams[0].toLowerCase();
	}

	public String getPictureLink() {
		return picture_link;
	}

	public String getPath() {
		return picture_path;
	}

	@Override
	public java.util.Calendar getStartDate() {
		return startDate;
	}

	@Override
	public java.util.Calendar getEndDate() {
		return endDate;
	}

	/**
	 * Returns an empty string when there is no city; otherwise a space, the resource text for
	 * event_item_in_location, another space and the city.
	 */
	@Override
	public String getFormatedCity(IResourceProvider rp) {
		String city_str = "";
		if (city != null && city.equals("null") == false) {

			String temp = rp.getStringR("event_item_in_location", " in ");
			city_str = " " + temp + " " + city;
		}
		return city_str;
	}

	/**
	 * Formats both calendars as weekday, dd.MM.yyyy in the default locale and strips square
	 * brackets from the day times, so "[18:00]" becomes " 18:00". When both days format alike, the
	 * result is the start day plus the times. Otherwise it is the start, the times, the
	 * event_item_to_date text and the end day.
	 */
	@Override
	public String getFormatedDate(IResourceProvider rp) {

		java.util.Calendar cal_start = getStartDate();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"EEEE, dd.MM.yyyy");
		java.util.Date start_date = cal_start.getTime();
		String start_date_str = sdf.format(start_date);

		String daytimes = getDayTimes();
		if (daytimes != null) {
			daytimes = daytimes.replace("[", "").replace("]", "");
			daytimes = " " + daytimes;
		} else {
			daytimes = "";
		}

		java.util.Calendar cal_end = getEndDate();

		java.util.Date end_date = cal_end.getTime();
		String end_date_str = sdf.format(end_date);

		String tempTo = rp.getStringR("event_item_to_date", " to ");
		String date_str = start_date_str + daytimes + " " + tempTo + " "
				+ end_date_str;
		if (start_date_str.equals(end_date_str)) {
			date_str = start_date_str + daytimes;
		}

		return date_str;
	}

	@Override
	public String getEventLink() {
		return event_link;
	}

	/**
	 * Same value as getPath; the provider checks for, downloads and keeps images by this path.
	 */
	@Override
	public String getBitmapPath() {
		return picture_path;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getPostLink() {
		return postlink;
	}

	@Override
	public String getDayTimes() {
		return daytimes;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@Override
	public String getLocation() {
		return city;
	}

	@Override
	public String getOrganizer() {
		return organizer;
	}

}
