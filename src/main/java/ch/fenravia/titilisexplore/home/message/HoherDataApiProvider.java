/*
 * Downloads a list of important messages as JSON over HTTP and keeps them for callers.
 * processDataApi starts a worker thread unless one is already marked running; the thread fetches
 * through loadImportantMessages, replaces the stored list, posts a finish notification and then
 * clears the running flag. A Gson instance built once in the constructor maps the response body
 * onto message objects. The local data file path and path info come from the download directory
 * and URL given to the constructor.
 */
package ch.fenravia.titilisexplore.home.message;

import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.fenravia.titilisexplore.home.weather.EmptyStringToNumberTypeAdapter;
import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IImportantMessage;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.contracts.impl.ImportantMessage;
import ch.ntb.fenravia.base.contracts.impl.SisMediaApiProvider;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HoherDataApiProvider extends SisMediaApiProvider implements IDataApiProvider {

    /**
     * Set just before the worker thread starts and cleared at the end of its run; while true,
     * further processDataApi calls only log and return.
     */
    private boolean isProcessing;
    private boolean isEnabled;

    /**
     * Replaced as a whole by each worker run rather than appended to; it starts as an empty list
     * so getMessages has something to return before the first download.
     */
    protected List<IImportantMessage> messages;


    public static final String SURSELVA_DATA_API_PROVIDER_FINISH_DOWNLOAD = "SURSELVA_DATA_API_PROVIDER_FINISH_DOWNLOAD";


    protected String dataUrl;
    protected String downloadPath;
    protected String localDataApiFileName = "dataapi_messages.data";

    private RestClient restClient;
    private Gson gson;

    public HoherDataApiProvider(String downloadPath, String dataUrl){
        super(downloadPath, dataUrl);
        this.dataUrl = dataUrl;
        this.downloadPath = downloadPath;

        // The naming policy maps a field such as validFrom to the JSON key valid_from, and the
        // custom adapter is registered for int, Integer, double and Double, so all four are read
        // through it instead of Gson's defaults.
        gson = new GsonBuilder().
                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).
                registerTypeAdapter(int.class, new EmptyStringToNumberTypeAdapter()).
                registerTypeAdapter(Integer.class, new EmptyStringToNumberTypeAdapter()).
                registerTypeAdapter(double.class, new EmptyStringToNumberTypeAdapter()).
                registerTypeAdapter(Double.class, new EmptyStringToNumberTypeAdapter()).
                create();
        restClient = new RestClient(null, null);

        messages = new ArrayList<IImportantMessage>();
    }

    @Override
    public void processDataApi(Model model) {
        FenraviaLog.d("processProvider");
        if (isProcessing) {
            FenraviaLog.d("processProvider already running");
        } else {
            isProcessing = true;
            ProcessorThread processorRunnable = new ProcessorThread();
            processorRunnable.start();
        }
    }

    @Override
    public void resetDataApi(Model model) {

    }

    @Override
    protected String getDataFilePath() {
        // With a download path of /data/dl this yields /data/dl/dataapi_messages.data.
        return downloadPath + File.separator + localDataApiFileName;
    }

    @Override
    protected IPathProvider.PathInfo getDataApiPathInfo() {
        return new IPathProvider.PathInfo(dataUrl, getDataFilePath(), getDataFilePath());
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    protected void fireEvent(String id) {
        NotificationCenter.defaultCenter().postNotification(this, id, null);
    }

    public List<IImportantMessage> loadImportantMessages() {

        // Final so the callback can fill it; the same list is returned whatever the status, so a
        // failed request yields an empty list.
        final List<IImportantMessage> importantMessages = new ArrayList<IImportantMessage>();

        HttpGet  httpGet = new HttpGet(dataUrl);
        restClient.executeGetRequest(httpGet, new RestClient.RestClientCallback() {
            @Override
            public void finished(RestClient.RestClientCallbackArgs args) {
                // Any status other than 200 only logs the code and reason phrase and adds nothing.
                if (args.statusCode != 200) {
                    FenraviaLog.e("Data API GET request failed (" + args.statusCode + "): " + args.reasonPhrase);
                } else {
                    // The anonymous TypeToken keeps the generic element type so Gson builds
                    // ImportantMessage objects rather than untyped maps.
                    List<ImportantMessage> messages = gson.fromJson(args.data, new TypeToken<List<ImportantMessage>>() {
                    }.getType());
                    importantMessages.addAll(messages);
                }
            }
        });

        return importantMessages;
    }

    @Override
    public ArrayList<IImportantMessage> getMessages() {
        // Both assignments to messages in this class store an ArrayList, so the cast holds for
        // them.
        return (ArrayList<IImportantMessage>)messages;
    }

    private class ProcessorThread extends Thread {
        @Override
        public void run() {
            FenraviaLog.d("SurselvaDataApiProvider " + SURSELVA_DATA_API_PROVIDER_FINISH_DOWNLOAD);

            HoherDataApiProvider.this.messages = loadImportantMessages();
            // Posted after every run, including one whose request failed and left the list empty.
            NotificationCenter.defaultCenter().postNotification(HoherDataApiProvider.this, SURSELVA_DATA_API_PROVIDER_FINISH_DOWNLOAD, null);

            // Cleared last, so a new processDataApi call can start another thread only after the
            // notification has gone out.
            HoherDataApiProvider.this.isProcessing = false;
        }
    }
}
