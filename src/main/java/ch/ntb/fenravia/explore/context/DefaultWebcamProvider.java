/*
 * Turns a downloaded JSON webcam configuration into webcam items and then fetches each webcam
 * image to a local file. The JSON's first array element must hold a "data" array. Its "WEBCAM"
 * entries become items whose local path is built from their caption under downloadPath. The
 * delegate is told once after parsing and once after each download. The inherited fields
 * downloadPath, confFilePath, confUrl and webcamItems carry state between the constructor and the
 * parse step.
 */
package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.webcam.AbstractOnlineJsonWebcamProvider;
import ch.ntb.fenravia.base.webcam.IWebcamItem;
import ch.ntb.fenravia.base.webcam.WebcamItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWebcamProvider extends AbstractOnlineJsonWebcamProvider {
    /**
     * Appended to downloadPath to form the local path of the configuration file.
     */
    private static final String WEBCAM_CONF_FILE = "/webcam_conf.json";
    private static final String WEBCAM_TYPE = "WEBCAM";
    private static final String HEADER_TYPE = "HEADER";
    private static final String NAME_TAG = "name";
    private static final String TITLE_TAG = "name";
    private static final String TYPE_TAG = "type";
    private static final String DATA_TAG = "data";
    private static final String CAPTION_TAG = "caption";
    private static final String LINK_TAG = "link";

    /**
     * Pairs applied in order by replaceSpezialCharacters; no pattern contains a regex
     * metacharacter, so each matches literally.
     */
    private static String[][] CHAR_REPLACEMENTS = {{ "Ä", "Ae" },
                                         { "Ü", "Ue" },
                                         { "Ö", "Oe" },
                                         { "ä", "ae" },
                                         { "ü", "ue" },
                                         { "ö", "oe" },
                                         { "ß", "ss" },
                                         { "-", "_" }
                                        };

    public DefaultWebcamProvider(String url, String downloadPath) {
        this.downloadPath = downloadPath;
        this.confFilePath = downloadPath + WEBCAM_CONF_FILE;
        if(url != null){
            this.confUrl = url;
        } else {
            // A null url falls back to the resource string "webcam_provider_url".
            this.confUrl = AppContext.instance().getResourceProvider().getStringR("webcam_provider_url");
        }
    }

    /**
     * Each pair rewrites every occurrence in turn; for example "zürich-nord" becomes
     * "zuerich_nord".
     */
    private static String replaceSpezialCharacters(String orig){
        String result = orig;
        for (int i = 0; i <CHAR_REPLACEMENTS.length; i++) {
            result = result.replaceAll(CHAR_REPLACEMENTS[i][0], CHAR_REPLACEMENTS[i][1]);
        }
        return result;
    }

    @Override
    protected boolean processJSONstringInternal(String jsonString) {
        boolean error = true;
        // A null or empty string skips all work, leaves webcamItems untouched and returns true.
        if(jsonString != null && !jsonString.equals("") ) {
            // Each call starts a fresh list, so items from an earlier configuration are dropped.
            webcamItems = new ArrayList<>();
            ArrayList<String> failedDownloads = new ArrayList<String>();

            JSONArray data = null;
            // On a parse failure data stays null, the loop below runs zero times and the result is
            // true.
            try {
                JSONArray webcamconfig = new JSONArray(jsonString);
                data = webcamconfig.getJSONObject(0).getJSONArray(DATA_TAG);
            } catch (JSONException e) {
                FenraviaLog.w("", "", e);
            }

            try {
                // A JSONException on any entry, such as a missing key, ends the loop, but items
                // already added are kept.
                for( int i = 0; data != null && i < data.length(); i++ ){
                    JSONObject camconf = data.getJSONObject(i);
                    String type = camconf.getString(TYPE_TAG);

                    if(type.equals(HEADER_TYPE)){
                        String name = camconf.getString(NAME_TAG);
                        String title = camconf.getString(TITLE_TAG);
                    }
                    else if(type.equals(WEBCAM_TYPE)){
                        String caption = camconf.getString(CAPTION_TAG);
                        String link = camconf.getString(LINK_TAG);
                        if(caption != null && link != null) {
                            WebcamItem item = new WebcamItem();
                            item.setWebcamName(caption);
                            item.setWebcamRemoteUrl(link);

                            // Example: "Bad Ragaz / Süd" becomes "badragaz/süd", then
                            // "badragaz/sued", then "badragaz_sued".
                            String filename = caption.toLowerCase();
                            filename = filename.replaceAll("\\s+", "");
                            filename = replaceSpezialCharacters(filename);
                            filename = filename.replace('/', '_').replace('\\', '_');
                            // A name of "." or ".." would point at the download folder or its
                            // parent instead of a file, so the entry is skipped.
                            if (".".equals(filename) || "..".equals(filename)) {
                                FenraviaLog.w("Invalid webcam file name: %s", caption);
                            } else {
                                item.setWebcamImagePath(downloadPath + "/" + filename);
                                webcamItems.add(item);
                            }
                        }
                    } else {
                        FenraviaLog.d("Unknow webcam entery type: "+type);
                    }
                }
            }  catch (JSONException e) {
                FenraviaLog.e("", "", e);
            }

            // At this point error only tells whether at least one item was built.
            if(webcamItems.size()> 0){
                error = false;
            } else {
                error = true;
            }

            // The delegate hears about the item list before any download starts.
            if(getDelegate() != null ){
                getDelegate().webcamProviderDidFinishReadingWebcams(this, error);
            }

            // Downloads run one after another on the calling thread, each with a new RestClient; a
            // thrown exception counts as a failed download.
            for (IWebcamItem webcamItem : webcamItems) {
                RestClient restClient = new RestClient(null, null);
                boolean success = false;
                try {
                    success = restClient.downloadContentFromUrl(webcamItem.getWebcamRemoteUrl(), webcamItem.getWebcamImagePath() );
                }catch(Exception ex){
                    FenraviaLog.e( ex , "", "");
                }

                if (!success) {
                    error = true;
                }else{
                    error = false;
                }

                if (getDelegate() != null ) {
                    getDelegate().webcamProviderDidFinishDownloadingImage(this, webcamItem , error);
                }


                if (error) {
                    failedDownloads.add(webcamItem.getWebcamRemoteUrl());
                }
                // Once any download has failed, the growing list of failed URLs is logged after
                // every later item.
                if(failedDownloads.size() > 0){
                    FenraviaLog.w( "Download of some webcams failed : %s", failedDownloads.toString() );
                }
            }
        }

        // With items present this is the outcome of the last download; with none it is true.
        return error;
    }
}
