/*
 * Downloads a test data set on a background thread, installs it as the app's map data and then
 * reloads the model. First a descriptor, testdata.json, is fetched from a server path built from
 * the app name. Its map.file entry names a JSON array in which each entry points to an image.
 * Every image is downloaded next to the array, the entry's image file is rewritten to the local
 * path, and the rewritten array is written to the all-maps file before loadModel runs.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTestDataDebugCommand extends AbstractCommand {
public static String COMMAND_ID = "kDebugLoadTestDataDebugCommand";
	
	public LoadTestDataDebugCommand() {
	}
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// Network and file work run on a plain Thread; executeWithArgs returns as soon as the
		// thread starts.
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				try {
                    IFenraviaConfiguration config = AppContext.instance().getFenraviaConfiguration();
                    IPathProvider provider = AppContext.instance().getPathProvider();
                    IPathProvider.PathInfo path = provider.getAllMapsPathInfo();
                    String downloadPath = provider.getDownloadDirectory() + File.separator + "testdata";
                    RestClient client = new RestClient(config, provider);
                    String app_name = AppContext.instance().getResourceProvider().getStringR("app_name", "");
					// Spaces are removed from the app name, so an app named "My App" reads from
					// the MyApp folder on the server.
					String baseUrl = "https://testdata-server.example:8080/testdata/" + app_name.replace(" ", "");
					String configUrl = baseUrl + "/testdata.json";
					String configPath = downloadPath + File.separator + "testdata.json";
					client.downloadContentFromUrl(configUrl, configPath);
					JSONObject configJson = null;
        			// If the descriptor cannot be read or parsed, configJson stays null, all
        			// further downloads are skipped and the model is still reloaded from the data
        			// already present.
        			try {
        				String jsonString = IOService.defaultIO().readFileContent(configPath);
        				configJson = new JSONObject(jsonString);
        			}
        			catch (Throwable e) {
        				FenraviaLog.w("%s", e.getLocalizedMessage());
        			}
        			if(configJson != null) {
        				String jsonUrl = configJson.getJSONObject("map").getString("file");
        				File jsonFile = new File(jsonUrl);
        				// Only the last segment of the remote URL is kept, so every file lands
        				// flat in the testdata folder; two remote files with the same name
        				// overwrite each other.
        				String jsonPath = downloadPath + File.separator + jsonFile.getName();
        				client.downloadContentFromUrl(jsonUrl, jsonPath);
        				JSONArray jsonArray = null;
        				try{
            			String jsonString = IOService.defaultIO().readFileContent(jsonPath);
        				jsonArray = new JSONArray(jsonString);
        				}
        				catch(Throwable e){
        					FenraviaLog.w("%s", e.getLocalizedMessage());
        				}
        				if(jsonArray != null) {
        					for(int i = 0; i < jsonArray.length(); i++){
        						// A malformed entry is logged and skipped so the other entries
        						// still load. The entry's image file is rewritten to the local
        						// path before its download starts.
        						try{
            						String imageURL = jsonArray.getJSONObject(i).getJSONObject("image").getString("file");
            						File imageFile = new File(imageURL);
            						String imageFilePath = downloadPath + File.separator + imageFile.getName();
            						jsonArray.getJSONObject(i).getJSONObject("image").put("file", imageFilePath);
            						client.downloadContentFromUrl(imageURL, imageFilePath);
        						}
        						catch(JSONException e){
        							FenraviaLog.w(e, "");
        						}
        					}
        					try {
        						// toString(3) indents the array by three spaces per level, and the
        						// result replaces the file at the all-maps local path.
        						IOService.defaultIO().writeToFile(path.getLocalFileUrl(), jsonArray.toString(3));
        					}
        					catch(JSONException e) {
        						FenraviaLog.w(e, "");
        					}
        				}
        			}
					// Runs even when nothing was downloaded. Any exception that reaches the outer
					// catch, such as a failed download, skips this reload and is only logged.
					AppContext.instance().loadModel();
				}
		    	catch(Throwable tr)
		    	{
		    		FenraviaLog.w(tr, "");
		   		}
			}
		};
		thread.start();
	}
	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
