/*
 * Downloads a customer's JSON api files and then the media they reference, reporting start,
 * progress, success and failure through NotificationCenter events. downloadData starts one
 * background thread that fetches each JSON file named by the path provider. The prepare methods
 * then parse the downloaded JSON, rewrite media references to local paths, write the result to the
 * local file and collect remote-to-local pairs in mediaMap. downloadMedia splits those pairs into
 * contiguous ranges handled by up to ten MediaDownloaderThreads. All threads share the counters
 * guarded by lock and the success flag, and the event that ends a run is posted when the
 * downloaded count reaches the total.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Customer;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is used to check, save and load the Data
 */
public class DataDownloader {
	/** download events */
	public static String downloadStartetEvent = "downloadStartetEvent";
	public static String downloadSucceededEvent = "downloadSucceededEvent";
	public static String downloadFailedEvent = "downloadFailedEvent";
	public static String downloadProgressChangedEvent = "downloadProgressChangedEvent";
	/**
	 * Upper bound on media threads; fewer are started when there are fewer media entries than
	 * this.
	 */
	private static final int maxNumberOfDownloadThreads = 10;
	/**
	 * Guards totalNumberOfFiles, numberOfDownloadedFiles and the progress object, which the worker
	 * threads update concurrently.
	 */
	private Object lock = new Object();
	private int totalNumberOfFiles = 0;
	private int numberOfDownloadedFiles = 0;
	private Customer customer;
	private IPathProvider pathProvider;
	/**
	 * Maps remote media URL to local file path; keying by URL means a file referenced twice is
	 * queued once.
	 */
	private HashMap<String, String> mediaMap;
	/**
	 * Snapshot of the mediaMap entries, so each worker can read its range by index.
	 */
	private ArrayList<Map.Entry<String, String>> mediaList;
	private long startTime;
	private long endTime;
	private boolean stopDownload;
	/**
	 * Set true at the start of each run and cleared by any failing step; it decides whether the
	 * final event is success or failure.
	 */
	private boolean downloadSucces;
	private DataDownloaderProgress dataDownloaderProgress;
	private IFenraviaConfiguration configuration;

    /**
     * Constructor
     * @param customer The customer
     * @param configuration The configuration with some basic configuration parameters for the internal client
     * @param pathProvider An IPathProvider to determine the path for the loaded jsons
     */
    public DataDownloader(Customer customer, IFenraviaConfiguration configuration, IPathProvider pathProvider) {
        this.customer = customer;
        this.pathProvider = pathProvider;
        this.configuration = configuration;
    }

	/**
	 * set download succeeded
	 */
	private synchronized void setSucceeded() {
		downloadSucces = true;
	}

	/**
	 * set download failed
	 */
	private synchronized void setNotSucceeded() {
		downloadSucces = false;
	}

	/**
	 *
	 * @return download succeeded
	 */
	private synchronized boolean isSucceeded() {
		return downloadSucces;
	}

	/**
	 * Raises the expected total and mirrors it into the progress object under the lock; it posts
	 * no event.
	 */
	private void incrementTotalNumberOfFiles(int increment) {
		synchronized (lock) {
			totalNumberOfFiles += increment;
			dataDownloaderProgress.setTotalNumberOfFiles(totalNumberOfFiles);
		}
	}

	private void incrementTotalNumberOfDownloadedFiles(int increment) {
		synchronized (lock) {
			numberOfDownloadedFiles += increment;
			dataDownloaderProgress.setNumberOfDownloadedFiles(numberOfDownloadedFiles);
			NotificationCenter.defaultCenter().postNotification(this, DataDownloader.downloadProgressChangedEvent,
					dataDownloaderProgress);
			FenraviaLog.d("downloaded: %d of %d", numberOfDownloadedFiles, totalNumberOfFiles);
			// Fires once the count catches up with the total, so by then the total must already
			// include every media file; with 3 JSON files and 20 media entries the end event
			// follows the 23rd counted file.
			if (numberOfDownloadedFiles >= totalNumberOfFiles) {
				endTime = System.currentTimeMillis();
				// Integer division truncates before rounding, so 4500 ms is logged as 4 seconds.
				FenraviaLog.d("time to download: %d  sec", Math.round((endTime - startTime) / 1000));
				if (isSucceeded()) {
					NotificationCenter.defaultCenter()
							.postNotification(this, DataDownloader.downloadSucceededEvent, null);
				} else {
					NotificationCenter.defaultCenter().postNotification(this, DataDownloader.downloadFailedEvent,
							null);
				}
			}
		}

	}

	/**
	 * Gets the customer
	 * @return The customer
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * stop the data download
	 */
	public void stopDownload() {
		FenraviaLog.i("stopDownload", "");
		// Workers check this flag before each file, so they finish the current file and then stop;
		// their count then never reaches the total, which is why the failed event is posted here.
		stopDownload = true;
		NotificationCenter.defaultCenter().postNotification(this, downloadFailedEvent, null);
	}

    /**
     * Downloads single file with client
     * @param restClient Client for download
     * @param remoteUrl Url of the file
     * @param downloadFileUrl Path where file is saved
     * @param isJsonApiFile True if the file is one of the JSON api files, false for media files
     * @return True if downloaded
     * @throws Exception If an error occured file is neither downloaded nor overwritten
     */
    public boolean downloadSingleFileWithClient(RestClient restClient, String remoteUrl, String downloadFileUrl, boolean isJsonApiFile) throws Exception {
        // An empty remote or local path yields false without a download, while a failed load
        // throws, so the caller's catch decides what a failure means.
        boolean downloaded = true;
        if (remoteUrl.isEmpty() || downloadFileUrl.isEmpty()) {
            downloaded = false;
        } else {
            // Parent directories must exist before the client writes the file.
            IOService.defaultIO().createNeededDirectories(downloadFileUrl);
            if (!restClient.loadFile(remoteUrl, downloadFileUrl)) {
                throw new IOException("not loaded: " + remoteUrl);
            }
        }
        return downloaded;
    }

	/*
	 * This Method downloads the JSON api files and afterwards all referenced
	 * media files in background threads
	 */
	public void downloadData() {
		// Each run resets the stop flag, success flag, progress object and counters before the
		// worker thread starts, so one downloader can run again.
		stopDownload = false;
		setSucceeded();
		dataDownloaderProgress = new DataDownloaderProgress();
		synchronized (lock) {
			totalNumberOfFiles = 0;
			numberOfDownloadedFiles = 0;
		}
		// send start event
		NotificationCenter.defaultCenter().postNotification(this, downloadStartetEvent, null);

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					startTime = System.currentTimeMillis();
					mediaMap = new HashMap<>();
					RestClient restLoader = new RestClient(configuration, pathProvider);

					// A JSON file that fails to load throws here and ends the run in the catch
					// below, so no prepare or media step runs.
					for (IPathProvider.PathInfo pathInfo : pathProvider.getPathInfos()) {
						downloadSingleFileWithClient(restLoader, pathInfo.getRemoteUrl(), pathInfo.getDownloadedFileUrl(), true);
					}
					FenraviaLog.d("JSON Api %d Files loaded", pathProvider.getPathInfos().size());
					incrementTotalNumberOfFiles(pathProvider.getPathInfos().size());
					
					// Each prepare step reads a JSON file downloaded above and fills mediaMap, so
					// all of them must finish before mediaList is built.
					preparePOIMedia();
					preparePanoramaMedia();
					prepareThemesMedia();
					prepareMapsMedia();
					prepareTourTipsMedia();
					prepareSosMedia();

					mediaList = new ArrayList<>(mediaMap.entrySet());
					incrementTotalNumberOfFiles(mediaList.size());
					// The JSON files are counted as downloaded only after both totals are added;
					// counting them earlier would make the count equal the total and post the end
					// event before any media. With no media, this call itself posts the end event.
					incrementTotalNumberOfDownloadedFiles(pathProvider.getPathInfos().size());
					downloadMedia();
				}
				catch (Throwable e) {
					setNotSucceeded();
					// The failed event is posted here, so listeners learn of a failure that comes
					// before the media step.
					FenraviaLog.e(e, "");
					NotificationCenter.defaultCenter().postNotification(DataDownloader.this, downloadFailedEvent, null);
				}
			}
		};
		thread.start();

	}

	private void preparePOIMedia(){
		// handle all POIs
		IPathProvider.PathInfo path = pathProvider.getAllPoisPathInfo();
		// If the file can't be read or parsed, the run is marked failed and no POI media are
		// queued.
		String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "%s", e.getLocalizedMessage());
			return;
		}
		// Audio and image are handled in separate try blocks, so a POI missing one still
		// contributes the other; a missing key is skipped without logging.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// handle all Audios
				String audioURL = jsonArray.getJSONObject(i).getJSONObject("audio").getString(
						"url");

				// Only the last path segment is kept, so a URL ending in track.mp3 becomes
				// audios/track.mp3 under the download directory; two URLs with the same file name
				// map to the same local file.
				File audioFile = new File(audioURL);
				String audioFilePath = path.getDownloadDirectory() + "audios" + File.separator
						+ audioFile.getName();
				jsonArray.getJSONObject(i).getJSONObject("audio").put("url", audioFilePath);
				mediaMap.put(audioURL, audioFilePath);
			} catch (JSONException e) {
			} ;
			try {
				// handle all pictures and thumbs
				String imageURL = jsonArray.getJSONObject(i).getJSONObject("image").getString("file");
				File imageFile = new File(imageURL);
				String imageFilePath = path.getDownloadDirectory() + "images" + File.separator
						+ imageFile.getName();
				String imageThumbFilePath = path.getDownloadDirectory() + "imageThumbNails"
						+ File.separator + imageFile.getName();
				jsonArray.getJSONObject(i).getJSONObject("image").put("file", imageFilePath);
				// The thumbnail path is written into the JSON but is not added to mediaMap.
				jsonArray.getJSONObject(i).getJSONObject("image").put("thumb", imageThumbFilePath);
				mediaMap.put(imageURL, imageFilePath);
			} catch (JSONException e) {
			} ;
		}
		// The array is saved with local paths in place of the remote URLs, indented by 3.
		try {
			// update local json file
			IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "");
		}

	}

	private void preparePanoramaMedia(){
		// handle all Panoramas
		IPathProvider.PathInfo path = pathProvider.getAllPanoramasPathInfo();
		String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "%s", e.getLocalizedMessage());
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// handle all pictures
				String panoramaName = jsonArray.getJSONObject(i).getString("name");
                JSONArray panoramaPicturesForPhotoSave = jsonArray.getJSONObject(i).getJSONArray("images");
				for (int j = 0; j < panoramaPicturesForPhotoSave.length(); j++) {
                    String imageURL = panoramaPicturesForPhotoSave.getJSONObject(j).getString("file");
					File imageFile = new File(imageURL);
                    String imageFilePath = path.getDownloadDirectory() + panoramaName + File.separator
                            + imageFile.getName();
                    // The name comes from the JSON, so a name such as ../other would place the
                    // file outside the download directory; such an image is skipped and keeps its
                    // remote URL in the JSON.
                    if (!isInsideDirectory(path.getDownloadDirectory(), imageFilePath)) {
                        FenraviaLog.w("panorama image path outside download directory: %s", imageFilePath);
                        continue;
                    }
                    panoramaPicturesForPhotoSave.getJSONObject(j).put("file", imageFilePath);

					mediaMap.put(imageURL, imageFilePath);
				}
			} catch (JSONException e) {
				FenraviaLog.e(e, "");
			}
		}
		try {
			// update local json file
			IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "");
		}

	}

	/**
	 * Compares canonical paths, which resolve .. segments; the separator appended to the base
	 * keeps /dl2/x from counting as inside /dl. A null or empty base means the current directory,
	 * and an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(String baseDirectory, String filePath) {
		try {
			String base = new File(baseDirectory == null || baseDirectory.isEmpty() ? "." : baseDirectory)
					.getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			FenraviaLog.e(e, "");
			return false;
		}
	}

	/**
	 * Themes queue no media; the downloaded JSON is only re-serialized to the local file.
	 */
	private void prepareThemesMedia(){
		// handle all themes
		IPathProvider.PathInfo path = pathProvider.getAllThemesPathInfo();
		String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "%s", e.getLocalizedMessage());
			return;
		}
		try {
			// update local json file
			IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "");
		}

	}

	private void prepareMapsMedia(){
		// handle all maps
		IPathProvider.PathInfo path = pathProvider.getAllMapsPathInfo();
		// Without a downloaded maps file the whole step is skipped and the run is not marked
		// failed.
		if (path.getDownloadedFileUrl() != null && !path.getDownloadedFileUrl().equals("")) {
			String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonString);
			} catch (JSONException e) {
				setNotSucceeded();
				FenraviaLog.e(e, "%s", e.getLocalizedMessage());
				return;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					String imageURL = jsonArray.getJSONObject(i).getJSONObject("image")
							.getString("file");
					File imageFile = new File(imageURL);
					String imageFilePath = path.getDownloadDirectory() + "images" + File.separator
							+ imageFile.getName();
					jsonArray.getJSONObject(i).getJSONObject("image").put("file", imageFilePath);
					mediaMap.put(imageURL, imageFilePath);
				} catch (JSONException e) {
					FenraviaLog.e(e, "");
				}
			}
			try {
				// update local json file
				IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
			} catch (JSONException e) {
				setNotSucceeded();
				FenraviaLog.e(e, "");
			}
		}

	}

	private void prepareTourTipsMedia(){
		// handle all tourTips
		IPathProvider.PathInfo path = pathProvider.getAllTourTipsPathInfo();
		String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "%s", e.getLocalizedMessage());
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			String imageURL = null;
			try {
				// handle all tourTips pictures, check if picture exists
				if (jsonArray.getJSONObject(i).has("image")) {
					// has alone doesn't ensure an object; optJSONObject returns null for a
					// non-object image, and that tip is skipped.
					JSONObject imageObj = jsonArray.getJSONObject(i).optJSONObject("image");
					if (imageObj != null) {
						// optString with a null fallback returns null when "file" is missing, so
						// that tour tip is skipped.
						imageURL = imageObj.optString("file", null);
					}
				}
				if (imageURL != null) {
					File imageFile = new File(imageURL);
					String imageFilePath = path.getDownloadDirectory() + "images" + File.separator
							+ imageFile.getName();
					jsonArray.getJSONObject(i).getJSONObject("image").put("file", imageFilePath);
					mediaMap.put(imageURL, imageFilePath);
				}
			} catch (JSONException e) {
				FenraviaLog.e(e, "");
			}
		}
		try {
			// update local json file
			IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "");
		}

	}

	/**
	 * SOS data is a single JSON object rather than an array and is re-serialized to the local file
	 * without queuing media.
	 */
	private void prepareSosMedia(){
		// handle SOSs
		IPathProvider.PathInfo path = pathProvider.getSosPathInfo();
		String jsonString = IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "%s", e.getLocalizedMessage());
			return;
		}
		try {
			// update local json file
			IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonObject.toString(3));
		} catch (JSONException e) {
			setNotSucceeded();
			FenraviaLog.e(e, "");
		}
	}

	private void downloadMedia() {
		int mediaListSize = mediaList.size();

		FenraviaLog.d("Number of media downloads: %d", mediaListSize);

		if (mediaListSize > 0) {

			// Chunk size is the list size over the thread count, rounded up; 23 entries on 10
			// threads give chunk 3 and ranges 0-3 up to 21-23, so only 8 threads start.
			int numberOfThreads = maxNumberOfDownloadThreads;
			if (mediaListSize < numberOfThreads) {
				numberOfThreads = mediaListSize;
			}

			double factor = (double) mediaListSize / numberOfThreads;
			BigDecimal bgd = new BigDecimal(factor ).setScale(0, RoundingMode.UP);
			long chunk = bgd.longValue();
			long from, to = 0;

			// The loop may run once more than numberOfThreads; the from check ends it once the
			// list is covered, and the to clamp trims the last range.
			for (int i = 0; i <= numberOfThreads; i++) {

				from = to;
				to += chunk;

				if (from >= mediaListSize){
					break;
				}

				if (to >= mediaListSize) {
					to = mediaListSize;
				}

				FenraviaLog.d("From: %d to: %d", from, to);
				MediaDownloaderThread thread = new MediaDownloaderThread(from, to);
				thread.start();

			}

		} else {
			FenraviaLog.w("no media available for download!", "");
		}

	}

	/**
	 * Downloads the mediaList entries in the half-open range from..to with its own RestClient.
	 */
	private class MediaDownloaderThread extends Thread {

		private long from;
		private long to;

		public MediaDownloaderThread(long from, long to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void run() {
			RestClient restLoader = new RestClient(configuration, pathProvider);
			for (long i = from; i < to && !stopDownload; i++) {
				try {

					Map.Entry<String, String> entry = mediaList.get((int) i);

					String remoteUrl = entry.getKey();
					String downloadFileUrl = entry.getValue();

					// A false return for an empty path, or a thrown error, marks the run failed
					// without stopping this thread.
					if(!downloadSingleFileWithClient(restLoader, remoteUrl, downloadFileUrl, false)){
						setNotSucceeded();
					}

				} catch (Throwable e) {
					setNotSucceeded();
					FenraviaLog.e(e, "");
				} finally {
					// Counted in finally so every attempted entry advances progress, failed or
					// not; the last one posts the end event.
					incrementTotalNumberOfDownloadedFiles(1);
				}

			}

		}

	}

	/**
	 * Progress snapshot passed with each progress event; its setters are called under lock.
	 */
	public class DataDownloaderProgress {

		private int totalNumberOfFiles = 0;
		private int numberOfDownloadedFiles = 0;

		public int getTotalNumberOfFiles() {
			return totalNumberOfFiles;
		}
		public void setTotalNumberOfFiles(int totalNumberOfFiles) {
			this.totalNumberOfFiles = totalNumberOfFiles;
		}
		public int getNumberOfDownloadedFiles() {
			return numberOfDownloadedFiles;
		}
		public void setNumberOfDownloadedFiles(int numberOfDownloadedFiles) {
			this.numberOfDownloadedFiles = numberOfDownloadedFiles;
		}

		/**
		 * Multiplies in float before truncating, so 7 of 23 files gives 30 percent.
		 */
		public int getPercent() {
			return (int) ((getNumberOfDownloadedFiles() * 100f) / getTotalNumberOfFiles());
		}

	}

	public enum DownloadStatus {
		SUCCEEDED, UNDEFINED, INPROGRESS, FAILED, STARTED;

		public static DownloadStatus valueOf(String downloadStatus, DownloadStatus fallback) {
			DownloadStatus status = null;
			try {
				status = DownloadStatus.valueOf(downloadStatus);
			} catch (Throwable tr) {
				FenraviaLog.e(tr, "");
				status = UNDEFINED;
			}
			return status;
		}

	}

}
