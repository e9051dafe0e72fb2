/*
 * Reads a list of webcams from a JSON configuration, given either as a file path or as a string,
 * and downloads each webcam's image into downloadPath. processWebcamProvider runs the work in an
 * AsyncTask under a per-instance lock. processJSONstringInternal parses the "webcams" array,
 * rebuilds webcamItems and then downloads the images one after another. The delegate gets one
 * callback once the list is read, one per image download, and a final webcamProviderDone.
 */
package ch.ntb.fenravia.base.webcam;

import android.os.AsyncTask;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allgemeiner Webcam - Provider, 
 * führt den Download von Webcam - Bilder durch.
 * Die Adressen der Webcam - Bilder sind in einer
 * Webcam - JSON - Konfigurationsdatei zu finden.
 * 
 * Konfigurationsdatei über eine Web-Ressource oder
 * aus einem File.
 *
 */
public class JSONWebcamProvider extends AbstractWebcamProvider {

	/**
	 * Takes precedence over jsonString when both are set and non-empty.
	 */
	private String jsonFile = null;
	private String jsonString = null;
	protected String downloadPath = null;
	/**
	 * Held for a whole background run, so two runs on one instance never interleave their work on
	 * webcamItems.
	 */
	private Object lock = new Object(); 
	
	public JSONWebcamProvider() { }
	
	public static JSONWebcamProvider initWithJSONfile(String jsonFile, String downloadPath){
		JSONWebcamProvider processor = new JSONWebcamProvider();
		processor.setJsonFile(jsonFile);
		processor.setDownloadPath(downloadPath);
		return processor;
	}

	public static JSONWebcamProvider initWithJSONstring(String jsonString, String downloadPath){
		JSONWebcamProvider processor = new JSONWebcamProvider();
		processor.setJsonString(jsonString);
		processor.setDownloadPath(downloadPath);
		return processor;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void processWebcamProvider(IResourceProvider rp) {	
		
		AsyncTask asyncTask  = new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... params) {
				
				// The rp given to execute below arrives here as the only parameter.
				IResourceProvider rp = (IResourceProvider) params[0];		
				
				synchronized(lock){
					boolean error = false;
					
					if(jsonFile != null && "".equals(jsonFile) == false) {
						// The file is read only when rp is non-null; otherwise nothing is
						// processed and error stays false.
						if(rp != null) {
							String jsonData = IOService.defaultIO().readFileContentSafe(jsonFile);
							if(jsonData != null && "".equals(jsonData) == false) 
								error = processJSONstringInternal(jsonData);
							else FenraviaLog.w("Webcam json not found: %s.json", jsonFile);
						}
					}
					else if(jsonString != null && "".equals(jsonString) == false) {
						error = processJSONstringInternal(jsonString);
					}
					// Also called when neither source is set, and then with error false.
					if(getDelegate() != null) getDelegate().webcamProviderDone(JSONWebcamProvider.this, error);					
				}
				return null;
			}
		};
		asyncTask.execute(rp);
	}
	
	/**
	 * Liest die Webcams aus dem JSON und lädt deren Bilder herunter.
	 * 
	 * @param jsonString Webcam - JSON - Konfiguration
	 * @return true, wenn JSON oder Download-Pfad fehlen
	 */
	protected boolean processJSONstringInternal(String jsonString) {
		
		// Returns true only for missing JSON, a missing download path or unparsable JSON. Missing
		// fields and failed downloads reach only the delegate callbacks and the log.
		boolean internalError = false;
		
		if(jsonString == null || "".equals(jsonString)) {
			FenraviaLog.d("jsonString == null || \"\".equals(jsonString");
			internalError = true;
		} else if(downloadPath == null || "".equals(downloadPath)) {
			FenraviaLog.d("downloadPath == null || \"\".equals(downloadPath)");
			internalError = true;			
		} else { 																		// kein Fehler, weiter mit Auswertung der JSON-Daten
			JSONObject json = null;
			
			// A new list replaces the previous run's items instead of clearing them.
			webcamItems = new ArrayList<IWebcamItem>();
			ArrayList<String> failedDownloads = new ArrayList<String>();
			
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				FenraviaLog.e(e, "", "");
				internalError = true;
			}
			
			// Collects problems with individual entries for the reading callback, starting from
			// the parse result.
			boolean error = internalError;
			
			if(json != null) {
				
				JSONArray webcams = null;
				
				try {
						webcams = json.getJSONArray("webcams");
				}
				catch(JSONException e) {
					FenraviaLog.e(e, "", "");
					error = true;
				}
				
				// The webcams != null check ends the loop at once when the "webcams" array is
				// missing.
				for(int i = 0; webcams != null && i < webcams.length(); i++) {
					
					String name = null;
					String remoteUrl = null;
					
					try {
						name = webcams.getJSONObject(i).getString("name");
					}
					catch(JSONException e) {
						FenraviaLog.e(e, "", "");
						error = true;
					}
					
					try {
						remoteUrl = webcams.getJSONObject(i).getString("url");
					}
					catch(JSONException e) {
						FenraviaLog.e(e, "", "");
						error = true;
					}
					
					// An entry lacking name or url is skipped.
					if(name != null && remoteUrl != null) {
						
						WebcamItem item = new WebcamItem();
						
						item.setWebcamName(name);
						item.setWebcamRemoteUrl(remoteUrl);
						
						// The file name is the URL's last path segment: a URL ending in
						// /cams/cam1.jpg gives cam1.jpg. With no slash the whole URL is used,
						// because lastIndexOf returns -1.
						String idStr = remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
						
						String imagePath = downloadPath + File.separator + idStr;
						
						// Rejects a name such as .. that resolves outside downloadPath. A URL
						// ending in / gives an empty name whose path resolves to downloadPath
						// itself, and that is rejected too.
						if(isInsideDownloadPath(new File(imagePath)) == false) {
							FenraviaLog.w("Webcam image path outside download path: %s", remoteUrl);
							error = true;
							continue;
						}
						
						item.setWebcamImagePath(imagePath);
						
						webcamItems.add(item);
					}
				}		
			}				
			
			if(getDelegate() != null) getDelegate().webcamProviderDidFinishReadingWebcams(JSONWebcamProvider.this, error);

			for(IWebcamItem webcamItem : webcamItems) {
				
				RestClient client = new RestClient(null, null);
				boolean success = false;
				try {
					success = client.downloadContentFromUrl(webcamItem.getWebcamRemoteUrl(), webcamItem.getWebcamImagePath());
				} catch (Exception e) {
					FenraviaLog.e(e, "", "");
				}
				
				FenraviaLog.d("Webcam, download: %s, url: %s local: %s, success: %b ", webcamItem.getWebcamName(), webcamItem.getWebcamRemoteUrl(), webcamItem.getWebcamImagePath(), success);
				
				// error is overwritten for each item, so each download callback reports only that
				// image's result.
				if(success == false) error = true;
				else error = false;
				
				if(getDelegate() != null) getDelegate().webcamProviderDidFinishDownloadingImage(JSONWebcamProvider.this, webcamItem, error);		
				
				if(error == true)
					failedDownloads.add(webcamItem.getWebcamRemoteUrl());
			}
			
			if(failedDownloads.size() > 0) {
				FenraviaLog.w("Download of some webcams failed : %s", failedDownloads.toString());
				internalError = false;
			}
			else FenraviaLog.d("Webcam Download Finish");
		}
		return internalError;
	}
	
	/**
	 * Compares canonical paths, so .. and symbolic links are resolved first. The separator
	 * appended to the base stops sibling prefixes from matching: with base /data/cams,
	 * /data/cams2/x fails startsWith. Any IOException counts as outside.
	 */
	private boolean isInsideDownloadPath(File file) {
		try {
			String base = new File(downloadPath).getCanonicalPath();
			if(base.endsWith(File.separator) == false) base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			FenraviaLog.e(e, "", "");
			return false;
		}
	}
	/**
	 * @param jsonFile the jsonFile to set
	 */
	public void setJsonFile(String jsonFile) {
		this.jsonFile = jsonFile;
	}
	/**
	 * @param jsonString the jsonString to set
	 */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	/**
	 * @param downloadPath the downloadPath to set
	 */
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
