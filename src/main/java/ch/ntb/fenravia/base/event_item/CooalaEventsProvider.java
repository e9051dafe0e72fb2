/*
 * Fetches an event list as a JSON array from confUrl into events.json under downloadPath and turns
 * its valid EVENT entries into CooalaEventItem objects. It then fetches each item's image,
 * notifies the delegate and deletes other files in that directory. setDelegate first tries the
 * copy already on disk and notifies at once, on the caller's thread, when every image is present.
 * processProvider runs the full refresh on a background thread. eventItems is replaced by each
 * parse and read by the image and cleanup steps, and the isProcessing flag stops a second refresh
 * from starting while one runs.
 */
package ch.ntb.fenravia.base.event_item;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Implementation of the IEventProvider to provide all Information from Cooala
 * about upcoming events
 * 
 */
public class CooalaEventsProvider extends AbstractEventsProvider implements
		IEventProvider {

	/**
	 * Keys read from each array entry (id, hub, data, postlink) and from the first object in its
	 * data array (all others); type must equal EVENT_TYPE.
	 */
	private static final String START_DATE_TAG = "startDate";
	private static final String END_DATE_TAG = "endDate";
	private static final String ID_TAG = "id";
	private static final String HUB_TAG = "hub";
	private static final String DATA_TAG = "data";
	private static final String POSTLINK_TAG = "postlink";
	private static final String LINK_TAG = "link";
	private static final String IMAGELINK_TAG = "imageLink";
	private static final String TITLE_TAG = "title";
	private static final String DAY_TIMES_TAG = "daytimes";
	private static final String DESCRIPTION_TAG = "description";
	private static final String PHONE_NUMBER_TAG = "phoneNumber";
	private static final String CITY_TAG = "city";
	private static final String ORGANIZER_TAG = "organizer";
	private static final String TYPE_TAG = "type";
	private static final String EVENT_TYPE = "EVENT";
	/**
	 * Appended to downloadPath, so the configuration sits in the same directory as the images and
	 * deleteUnusedImages has to skip it.
	 */
	private static final String BEST_OF_CONF_FILE = "/events.json";

	/**
	 * Set by processProvider and cleared at the end of ProcessorThread.run; while true, further
	 * processProvider calls return at once.
	 */
	private boolean isProcessing;
	private String confUrl;
	private String confFilePath;
	private String downloadPath;
	/**
	 * Last parsed array. It is kept when the file is missing on a later parse, so that parse
	 * rebuilds items from the previous array.
	 */
	private org.json.JSONArray EventsConfig;
	private android.widget.ProgressBar progressBar;

	/**
	 * 
	 * @param url
	 *            contains the url with the download information. The
	 *            configuration contains: title, url of a bitmap, link to event,
	 *            link to participate to the event
	 * @param downloadPath
	 *            contains the downloadPath where the images should be
	 *            downloaded. The file name of each image is taken from its
	 *            image link.
	 */
	public CooalaEventsProvider(String url, String downloadPath,
			android.widget.ProgressBar progressBar) {

		this.downloadPath = downloadPath;
		this.confFilePath = downloadPath + BEST_OF_CONF_FILE;
		this.confUrl = url;
		this.progressBar = progressBar;
	}

	/**
	 * @see ch.ntb.fenravia.base.event_item.AbstractEventsProvider#setDelegate(ch.ntb.fenravia.base.event_item.IEventProviderDelegate)
	 */
	@Override
	public void setDelegate(IEventProviderDelegate delegate) {
		// The delegate is stored before reloading because reloadFromLocalStorage notifies it when
		// the data on disk is complete.
		super.setDelegate(delegate);
		reloadFromLocalStorage();
	}
	
	/**
	 * reloadFromLocalStorage
	 */
	private void reloadFromLocalStorage() {
		// Without a configuration file nothing happens here. With one, items are rebuilt from it.
		// An empty item list returns without notifying, and so does a missing image for any item.
		// Any exception, including a parse failure, is printed and ignored.
		java.io.File confFile = new java.io.File(confFilePath);
		if (confFile.exists()) {

			FenraviaLog.d("Conf file existing");
			try {
				processJSONstringInternal();

				//check if all pictures exists
				boolean allPicturesExists = true;
				if (eventItems != null && eventItems.size() > 0) {
					int i = 0;
					for (IEventItem item : eventItems) {
						String path = item.getBitmapPath();
						java.io.File bitmap = new java.io.File(path);
						if (!bitmap.exists()) {
							FenraviaLog.d("does not exist");
							allPicturesExists = false;
							break;
						}
						i++;
					}
				} else {
					return;
				}
				
				//if all pictures are available, update immediately
				if (allPicturesExists) {
					FenraviaLog.d("All pictures available");
					if (delegate != null) {
						delegate.cooalaEventProviderDelegateFinishDownloading(
								this, false, progressBar);
					} else {
						FenraviaLog.d("delecate == null");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * downloadConfiguration
	 * 
	 * @throws Exception
	 */
	private void downloadConfiguration() throws Exception {
		// Download the configuration
		RestClient restClient = new RestClient(null, null);
		FenraviaLog.d("downloadConfiguration");
		// Passes confUrl and confFilePath to RestClient; processJSONstringInternal then reads the
		// configuration from that path.
		restClient.downloadContentFromUrl(confUrl, confFilePath);
	}

	/**
	 * process the confFile
	 * 
	 * @throws Exception
	 */
	private void processJSONstringInternal() throws Exception {

		// When the file does not exist, parsing falls through to the previous EventsConfig. When
		// that is null or empty, eventItems is left as it was.
		java.io.File file = new java.io.File(confFilePath);
		if (file.exists()) {

			StringBuilder text = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}

			EventsConfig = new org.json.JSONArray(text.toString());
			br.close();
		}

		if (EventsConfig != null && EventsConfig.length() > 0) {

			// A fresh list replaces eventItems before the loop. An exception on a later entry,
			// such as a JSONException for a missing type key or a NumberFormatException from a
			// non-numeric date, therefore leaves only the items added before it and propagates to
			// the caller.
			eventItems = new ArrayList<IEventItem>();
			for (int i = 0; i < EventsConfig.length(); i++) {

				int id;
				String hub;
				String postlink;
				JSONArray data;
				String event_link;
				String picture_link;
				String end_date;
				String start_date;
				String title;
				String daytimes;
				String description;
				String phone_number;
				String city;
				String organizer;

				org.json.JSONObject entery = EventsConfig.getJSONObject(i);
				// An entry becomes an item only if it has id, hub, data and postlink, and a
				// non-empty data array whose first object has type EVENT, link, imageLink,
				// startDate, endDate, title and daytimes. description, phoneNumber, city and
				// organizer may be absent. Only a missing id, hub or data is logged; entries
				// failing a later check are dropped silently.
				if (entery.has(ID_TAG) && entery.has(HUB_TAG)
						&& entery.has(DATA_TAG)) {

					id = entery.getInt(ID_TAG);
					hub = entery.getString(HUB_TAG);
					data = entery.getJSONArray(DATA_TAG);
					if (entery.has(POSTLINK_TAG)) {
						postlink = entery.getString(POSTLINK_TAG);

						if (data.length() >= 1) {

							// Only the first data object is read; any further objects in data are
							// ignored.
							org.json.JSONObject obj = data.getJSONObject(0);
							if (obj.getString(TYPE_TAG).equals(EVENT_TYPE)) {

								if (obj.has(LINK_TAG)) {
									event_link = obj.getString(LINK_TAG);

									if (obj.has(IMAGELINK_TAG)) {
										picture_link = obj
												.getString(IMAGELINK_TAG);

										if (obj.has(START_DATE_TAG)) {
											start_date = obj
													.getString(START_DATE_TAG);

											if (obj.has(END_DATE_TAG)) {
												end_date = obj
														.getString(END_DATE_TAG);

												if (obj.has(TITLE_TAG)) {
													title = obj
															.getString(TITLE_TAG);

													if (obj.has(DAY_TIMES_TAG)) {
														daytimes = obj
																.getString(DAY_TIMES_TAG);

														// The text "null" becomes a real null, which
														// getFormatedDate renders as no times.
														if (daytimes
																.equals("null")) {
															daytimes = null;
														}
														if (obj.has(DESCRIPTION_TAG)) {
															description = obj
																	.getString(DESCRIPTION_TAG);
														} else {
															description = null;
														}

														if (obj.has(PHONE_NUMBER_TAG)) {
															phone_number = obj
																	.getString(PHONE_NUMBER_TAG);
														} else {
															phone_number = null;
														}

														if (obj.has(CITY_TAG)) {
															city = obj
																	.getString(CITY_TAG);
														} else {
															city = null;
														}

														if (obj.has(ORGANIZER_TAG)) {
															organizer = obj
																	.getString(ORGANIZER_TAG);
														} else {
															organizer = null;
														}

														CooalaEventItem item = new CooalaEventItem(
																id, hub,
																postlink,
																picture_link,
																start_date,
																end_date,
																event_link,
																downloadPath,
																title,
																daytimes,
																description,
																phone_number,
																city, organizer);
														eventItems.add(item);

													}
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					FenraviaLog.e("Missing: id or hub or data");
				}
			}
		}
	}

	/**
	 * downloadAllImages
	 */
	private void downloadImages() {

		RestClient restClient = new RestClient(null, null);
		// Items are checked by exact class, so only CooalaEventItem instances are fetched. An
		// image already on disk is not fetched again, so a new image under the same file name
		// keeps the old copy.
		for (IEventItem eventItem : eventItems) {
			if (eventItem.getClass() == CooalaEventItem.class) {
				CooalaEventItem item = (CooalaEventItem) eventItem;

				java.io.File file = new java.io.File(item.getPath());
				if (!file.exists()) {
					FenraviaLog.d("Events try to download: " + item.getPath());
					restClient.downloadContentFromUrl(item.getPictureLink(),
							item.getPath());
				} else {
					FenraviaLog.d("file: " + item.getPath()
							+ " is already downloaded");
				}
			}
		}
	}

	/**
	 * Deletes all files in the download directory that are neither the
	 * configuration file nor a picture of a current event item.
	 */
	private void deleteUnusedImages() {
		FenraviaLog.d("deleteUnusedImages");

		// directory to be searched
		java.io.File directory = new java.io.File(downloadPath);

		// get all the files from a directory
		java.io.File[] files = directory.listFiles();

		// listFiles returns null when downloadPath is not a directory or cannot be read, and then
		// nothing is deleted.
		if (files != null && files.length > 0) {
			for (java.io.File file : files) {

				// do not delete conf file
				if (!file.getPath().equals(confFilePath) && eventItems != null) {
					boolean isFileInUse = false;
					// search if the picture is in use
					for (IEventItem item : eventItems) {
						if (item.getBitmapPath().equals(file.getPath())) {
							isFileInUse = true;
							break;
						}
					}

					// if not found delete
					if (!isFileInUse) {
						FenraviaLog.d("found unused file: " + file.getName());
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * @see ch.ntb.fenravia.base.event_item.IEventProvider#processProvider(IResourceProvider)
	 */
	@Override
	public void processProvider(IResourceProvider rp) {
		FenraviaLog.d("processProvider");
		
		// A call made while a refresh runs is dropped rather than queued, so its rp is never used.
		if (isProcessing) {
			FenraviaLog.d("processProvider already running");
			return;
		}
		isProcessing = true;

		ProcessorThread processorRunnable = new ProcessorThread(rp);
		processorRunnable.start();
	}

	@Override
	public ArrayList<IEventItem> getEventItems() {
		return eventItems;
	}
	
	/**
	 * Runs one refresh; it reads and writes the enclosing provider's fields directly.
	 */
	private class ProcessorThread extends Thread {
		private final IResourceProvider rp;

		ProcessorThread(IResourceProvider rp) {
			this.rp = rp;
		}

		@Override
		public void run() {
			long timeStamp = System.currentTimeMillis();

			FenraviaLog.d("processProvider async Task");
			// rp is only checked for null here; with a null rp no step runs, but isProcessing is
			// still reset.
			if (rp != null) {
				try {
					downloadConfiguration();
				} catch (Exception e) {
					FenraviaLog.e(e, "", "");
				}
				// Parsing runs even when the download failed, so a configuration file left by an
				// earlier run is used instead.
				try {
					processJSONstringInternal();
				} catch (Exception e) {
					FenraviaLog.e(e, "", "");
				}

				downloadImages();
				// The delegate is called from this background thread, before unused files are
				// deleted, with false as the second argument.
				if(delegate != null) {
					delegate.cooalaEventProviderDelegateFinishDownloading(CooalaEventsProvider.this, false, progressBar);
				}
				deleteUnusedImages();
			}
			FenraviaLog.d("processProvider async Task - finish");
			// Cleared here, after all steps, so processProvider accepts a new request once this
			// run has finished.
			isProcessing=false;

			FenraviaLog.d("processProvider: t = %d", (System.currentTimeMillis() - timeStamp));
		}
	}

}
