/*
 * Reads a JSON list of webcams, keeps the active ones and downloads each image to a local
 * directory, all on an AsyncTask that processWebcamProvider starts. Instances come only from the
 * two factory methods, which set the JSON source and the download directory. The background work
 * runs under lock and replaces the inherited webcamItems list. It then calls downloadImages, which
 * reports each image to the delegate and posts WEBCAMS_LOADED, and webcamProviderDone fires last
 * with an error flag.
 */
package ch.fenravia.titilisexplore.home.webcam;

import android.os.AsyncTask;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.webcam.AbstractWebcamProvider;
import ch.ntb.fenravia.base.webcam.IWebcamItem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * Loads webcams from the configured JSON string or file, else from the raw "webcams" resource, keeps
 * only active ones and downloads their images on a background AsyncTask.
 */
public class HoherWebcamProvider extends AbstractWebcamProvider {

    /**
     * Notification name posted through NotificationCenter while the images are downloaded.
     */
    public static final String WEBCAMS_LOADED = "WEBCAMS_LOADED";

    /**
     * replaceAll treats each key as a regex, and the pairs are applied in array order.
     */
    private static String[][] CHAR_REPLACEMENTS =
            new String[][] {
                    { "Ä", "Ae" },
                    { "Ü", "Ue" },
                    { "Ö", "Oe" },
                    { "ä", "ae" },
                    { "ü", "ue" },
                    { "ö", "oe" },
                    { "ß", "ss" },
                    { "-", "_" }
            };

    private String jsonFilePath = null;
    private String jsonString = null;

	protected String downloadPath = null;

    /**
     * Serialises background runs, so a second processWebcamProvider call waits until the first has
     * finished parsing and downloading.
     */
    private Object lock = new Object();

    /**
     * Private, so every instance is built through initWithJSONfilePath or initWithJSONstring.
     */
    private HoherWebcamProvider() {
    }

    public static HoherWebcamProvider initWithJSONfilePath(String jsonFile, String downloadPath) {
        HoherWebcamProvider jsonWebcamProvider = new HoherWebcamProvider();
        jsonWebcamProvider.setJsonFilePath(jsonFile);
		jsonWebcamProvider.setDownloadPath(downloadPath);
		return jsonWebcamProvider;
    }

    public static HoherWebcamProvider initWithJSONstring(String jsonString, String downloadPath) {
        HoherWebcamProvider jsonWebcamProvider = new HoherWebcamProvider();
        jsonWebcamProvider.setJsonString(jsonString);
		jsonWebcamProvider.setDownloadPath(downloadPath);
		return jsonWebcamProvider;
    }

    /**
     * Example: "säntisgipfel" becomes "saentisgipfel"; input with none of the listed characters
     * comes back unchanged.
     */
    private static String replaceSpezialCharacters(String orig) {
        String result = orig;
        for (int i = 0; i < CHAR_REPLACEMENTS.length; i++) {
            result = result.replaceAll(CHAR_REPLACEMENTS[i][0], CHAR_REPLACEMENTS[i][1]);
        }
        return result;
    }

    @Override
    public void processWebcamProvider(IResourceProvider rp){
        FenraviaLog.d("SurselvaLocalWebcamProvider processWebcamProvider");
        AsyncTask asyncTask =  new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                IResourceProvider rp = (IResourceProvider) params[0];
                synchronized (lock) {
                    boolean error;
                    try {
                        error = false;

                        // The JSON comes from jsonString, or from jsonFilePath when that file
                        // exists; otherwise from the raw resource "webcams".
                        String jsonData = jsonString;
                        if (jsonData == null && IOService.defaultIO().exists(jsonFilePath))
                            jsonData = IOService.defaultIO().readFileContentSafe(jsonFilePath);
                        if (jsonData == null)
                            jsonData = rp.readRawTextFile("webcams");

                        // Lenient mode lets Gson accept JSON that strict parsing rejects, such as
                        // unquoted names or single-quoted strings.
                        Gson gson = new GsonBuilder().setLenient().create();
                        HoherWebcamData surselvaWebcamData = gson.fromJson(jsonData, HoherWebcamData.class);

                        // A new list is assigned on every run, so entries from an earlier run are
                        // dropped.
                        webcamItems = new ArrayList<>();
                        for(HoherWebcamItem surselvaWebcamItem: surselvaWebcamData.getData()) {
                            if(surselvaWebcamItem.isActive()) {
								// Must come before the download, because getWebcamImagePath builds
								// the local path from this directory.
								surselvaWebcamItem.setDownloadPath(downloadPath);
								// Example: caption "Hoher Kasten" is lowercased, stripped of
								// whitespace to "hoherkasten", then passed through the character
								// replacements.
								String filename = replaceSpezialCharacters(surselvaWebcamItem.getCaption().toLowerCase().replaceAll("\\s+", ""));
								surselvaWebcamItem.setWebcamImagePath(downloadPath+"/"+filename);
                                webcamItems.add(surselvaWebcamItem);
                            }
                        }
                        FenraviaLog.d("SurselvaLocalWebcamProvider webcamItems");
                        FenraviaLog.d(webcamItems.toString());

                        // Runs on the same background thread inside the lock, so
                        // webcamProviderDone below fires only after every download attempt.
                        downloadImages();
                    } catch (Exception e) {
                        FenraviaLog.d("SurselvaLocalWebcamProvider error");
                        e.printStackTrace();
                        error = true;
                    }
                    // Reached on success and on failure; error is true when reading, parsing,
                    // filtering or downloadImages threw.
                    if (getDelegate() != null) {
                        getDelegate().webcamProviderDone(HoherWebcamProvider.this, error);
                    }
                }

                return null;
            }
        };


        // The resource provider is passed as the task's single parameter and read back as
        // params[0].
        asyncTask.execute(rp);

    }


    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/**
	 * Tries each item in turn with its own RestClient, and a failure on one item does not stop the
	 * others.
	 */
	private void downloadImages() {
        FenraviaLog.d("SurselvaLocalWebcamProvider downloadImages");

        ArrayList<String> failedDownloads = new ArrayList<String>();

        for (final IWebcamItem webcamItem: webcamItems) {

            boolean success = false;
            RestClient restClient = new RestClient(null, null);
            try
            {
                FenraviaLog.d("SurselvaLocalWebcamProvider downloadImages paths");
                FenraviaLog.d(webcamItem.getWebcamRemoteUrl());
                FenraviaLog.d(webcamItem.getWebcamImagePath());

                // If an exception is thrown, success keeps its false default and the item counts
                // as failed.
                success = restClient.downloadContentFromUrl(webcamItem.getWebcamRemoteUrl(), webcamItem.getWebcamImagePath());
            } catch (Exception e) {
                e.printStackTrace();
                FenraviaLog.e(e,"","");
            }
            FenraviaLog.d("Webcam, download: %s, url: %s local: %s, success: %b ",
                    webcamItem.getWebcamName(),
                    webcamItem.getWebcamRemoteUrl(),
                    webcamItem.getWebcamRemoteUrl(),
                    success);

            NotificationCenter.defaultCenter().postNotification(this, WEBCAMS_LOADED, null);

            boolean error = false;
            if (success == false) error = true;

            // The delegate gets one call per item, with the item and whether its download failed.
            if (getDelegate() != null) getDelegate().webcamProviderDidFinishDownloadingImage(this, webcamItem, error);

            NotificationCenter.defaultCenter().postNotification(this, WEBCAMS_LOADED, null);

            // Failed remote URLs are collected and logged as a single warning after the loop.
            if(error) failedDownloads.add(webcamItem.getWebcamRemoteUrl());
        }

        // Print out all failed downloads
        if (failedDownloads.size() > 0) {
            FenraviaLog.w("Download of some webcams failed : %s", failedDownloads.toString());
        }

    }

}
