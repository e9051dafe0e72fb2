/*
 * Downloads the webcam JSON configuration from a URL on a background thread and passes it to the
 * inherited parsing and image download. processWebcamProvider starts a ProcessorThread unless an
 * earlier one is still running, which isProcessing tracks. The thread downloads confUrl into
 * confFilePath, reads the file back and hands the text to processJSONstringInternal. It then
 * reports to the delegate and posts a finish notification. confUrl, confFilePath and the inherited
 * downloadPath must be set before processing.
 */
package ch.ntb.fenravia.base.webcam;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Allgemeiner Internet Webcam - Provider, 
 * führt den Download von:
 * 
 * - Webcam - JSON - Konfigurationsdatei
 * - Webcams
 * 
 *
 */
public abstract class AbstractOnlineJsonWebcamProvider extends JSONWebcamProvider {

	/**
	 * Notification name posted after a run that reached a delegate. The sender is the
	 * ProcessorThread, not the provider, and there is no user info.
	 */
	public static final String ABSTRACT_WEBCAM_PROVIDER_FINISH_DOWNLOAD = "abstractWebcamProviderFinishDownload";

	protected String confUrl;
	protected String confFilePath;
	/**
	 * True from processWebcamProvider until the worker thread ends; any call made in that window
	 * is ignored.
	 */
	protected boolean isProcessing;

	/**
	 * The file at confFilePath is read whether or not the download reported success. Its lines are
	 * joined without line breaks. Returns null when no file exists there; download and read
	 * exceptions propagate.
	 */
	protected String downloadWebcamConfiguration() throws Exception{
		
		RestClient client = new RestClient(null, null);
		client.downloadContentFromUrl(confUrl, confFilePath);
		
		File confFile = new File(confFilePath);
		
		String geoJSONstring = null;
		
		if(confFile.exists()) {
			StringBuilder buf = new StringBuilder();
			BufferedReader bis = new BufferedReader(new FileReader(confFile));
			String line;
			
			while ((line = bis.readLine()) != null) {
				buf.append(line);
			}
			geoJSONstring = buf.toString();
			bis.close();		
		}
		
		return geoJSONstring;
	 	
	}
	
	@Override
	public void processWebcamProvider(IResourceProvider rp) {	
		
		FenraviaLog.d("processProvider");
		
		if(isProcessing == true) {
			FenraviaLog.d("processProvider already running");
			return;
		}
		
		isProcessing = true;
		ProcessorThread runnable = new ProcessorThread(rp);
		runnable.start();
	}
	
	private class ProcessorThread extends Thread {

		private final IResourceProvider rp;

		ProcessorThread(IResourceProvider rp){
			this.rp = rp;
		}
		
		@Override
		public void run() {
			
			long timeStamp = System.currentTimeMillis();
			
			FenraviaLog.d("processProvider start AsyncTask");
			
			if(rp != null) {
						
				String config = null;
			
				// If the download throws, config stays null and processJSONstringInternal returns
				// true, so the delegate is told of an error.
				try {
					config = downloadWebcamConfiguration();
				} catch (Exception e) {
					FenraviaLog.e("processProvider error: " + e.getMessage());
					e.printStackTrace();
				}
			
				try {
		
					boolean error = processJSONstringInternal(config);
					
					// The finish notification is posted only when a delegate is set; the delegate
					// is told whether the processing reported an error.
					if(getDelegate() != null) {
						getDelegate().webcamProviderDone(AbstractOnlineJsonWebcamProvider.this, error);
					
						NotificationCenter.defaultCenter().postNotification(this, AbstractOnlineJsonWebcamProvider.ABSTRACT_WEBCAM_PROVIDER_FINISH_DOWNLOAD, null);
					
					}
				} catch (Exception e) {
					FenraviaLog.e("processProvider error: " + e.getMessage());
				}
			}
			
			// Reset even when rp is null; in that case nothing was downloaded and no delegate call
			// was made.
			isProcessing = false;
			
			FenraviaLog.d("processProvider: t = %d", (System.currentTimeMillis() - timeStamp));
	
		}
	}
}
