package ch.ntb.fenravia.explore.context;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.DataDownloaderIncremental;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Customer;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.FenraviaNetworkStatus;

public class DownloadManager implements Notifiable {

	private enum Decision { NONE, WIFI, MOBILE };
	
	private Decision decisionConnection;
	private boolean isDownloading;
	private Customer customer;
	private IPathProvider pathProvider;
	private IFenraviaConfiguration configuration;

	private AlertDialog connectionSelectionDialog;
	private AlertDialog connectionRedirectingDialog;
	private DataDownloader downloader;
	private long previousNetworkStatus;
	
	public DownloadManager(Customer customer, IFenraviaConfiguration configuration, IPathProvider pathProvider) {
		decisionConnection = Decision.NONE;
		isDownloading = false;
		this.customer = customer;
		this.pathProvider = pathProvider;
		this.configuration = configuration;
	}
	
	public void start() {
		registerNotifications();
	}

	public void stop() {
		stopDownload();
		unregisterNotifications();
		cancelConnectionSettingsDialog();
	}
	
	/**
	 * Try, if possible, to download data synchronized with the application version.  No checks of version numbers
	 * are performed.  This is something you would want to do when you want to ensure that the data is the most
	 * recent.<br/><br/>Note that the method returns without a download if there is already a download in progress.
	 * One special thing is, that it starts an incremental download (and not a full download).
	 */
	public synchronized void tryDownloadData() {
		// Synchronized with the force methods, so the isDownloading check and the start of a
		// download cannot interleave between threads.
		FenraviaLog.i("tryDownload", "");
		
		if (isDownloading) {
			// Note that any additional calls to this method while a download is in progress will be discarded.
		}
		else {
			AppState appState = AppContext.instance().getAppState();

			// Check for redirecting connection
			if (appState.hasNetworkStatus(FenraviaNetworkStatus.NS_ISREDIRECTING)) {
				if (connectionRedirectingDialog == null) {
					openConnectionRedirectionDialog();
				}
				// While redirecting, the choice dialog is closed, because picking a connection
				// cannot help until the redirect clears.
				cancelConnectionSettingsDialog();
			}
			else {
				cancelConnectionRedirectionDialog();
				
				if (AppContext.instance().getCurrentActivity() != null) {
					// Stored so the network status listener can ignore notifications that carry no
					// actual change.
					previousNetworkStatus = appState.getNetworkStatus();

					// if WIFI is connected, start download
					if (appState.hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED)) {
						// A Wi-Fi connection overrides an earlier Mobile choice, so the user is
						// asked again after Wi-Fi drops.
						decisionConnection = Decision.WIFI;
						forceIncrementalDownload();
					}

					// else, if Decision is set to Mobile and Mobile is connected, start download
					else if (decisionConnection == Decision.MOBILE
							 && appState.hasNetworkStatus(
									 FenraviaNetworkStatus.NS_MOBILE_CONNECTED)) {
						forceIncrementalDownload();
					}

					// else, if not connected or Mobile is connected and no dialog is open, open a dialog
					else if ((appState.hasNetworkStatus(FenraviaNetworkStatus.NS_NOT_CONNECTED)
							  || appState.hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED))
							 && connectionSelectionDialog == null) {
						openConnectionSelectionDialog();
					}
				}
			}
		}		
	}

	/**
	 * Try to download data, if necessary, based on the values provided by <code>AppState</code>.  The same applies as
	 * for {@link DownloadManager#tryDownloadData}, namely that this method does nothing if there is already a download
	 * in progress.<br/><br/>Furthermore - and this makes it different from
	 * {@link DownloadManager#tryDownloadData} - if the update status is anything but FAILED or UNDEFINED, this method
	 * will compare the version numbers of the current states and only download if the client updated.  Therefore, this
	 * download is only started if necessary.
	 */
	public synchronized void tryDownloadDataIfNeeded() {
		FenraviaLog.i("tryDownloadDataIfNeeded()", "");
		
		if (! isDownloading) {
			// Possibly start the download
			AppContext appContext = AppContext.instance();
			AppState appState = appContext.getAppState();
			FenraviaPreferences preferences = appContext.getPreferences();
			DataDownloader.DownloadStatus downloadStatus = appState.getDownloadStatus();
			
			if (downloadStatus == DataDownloader.DownloadStatus.FAILED
					|| downloadStatus == DataDownloader.DownloadStatus.UNDEFINED) {
				tryDownloadData();
			}
			else if (downloadStatus == DataDownloader.DownloadStatus.INPROGRESS){
				FenraviaLog.d("%s", "Download in progress.");
			}
			else if (preferences.getDownloadAppVersionNumber() != appState.getVersionNumber()) {
				FenraviaLog.d("different version numbers: lastDownload: %d, currentVersion: %d",
						preferences.getDownloadAppVersionNumber(),
						appState.getVersionNumber());
				tryDownloadData();
			}
			else {
				FenraviaLog.d("%s", "Download not needed.");
			}
		}
	}

	/**
	 * Starts a forced, incremental update.  The same restrictions as for {@link DownloadManager#tryDownloadData}
	 * apply.
	 */
	public synchronized void forceUpdateDownload() {
		// Delegates straight to the incremental download, with no network or dialog checks.
		forceIncrementalDownload();
	}
	
	/**
	 * Forces a complete download no matter what the user has chosen.
	 */
	public synchronized void forceFullDownload() {
		if (! isDownloading) {
			// Set before downloadData so a nested or later call sees the download as running.
			isDownloading = true;
			downloader = new DataDownloader(customer, configuration, pathProvider);
			downloader.downloadData();
		}
	}
	
	/**
	 * Forces a incremental download no matter what the user has chosen.
	 */
	public synchronized void forceIncrementalDownload() {
		if (! isDownloading) {
			isDownloading = true;
			downloader = new DataDownloaderIncremental(customer, configuration, pathProvider);
			downloader.downloadData();
		}
	}
	
	public synchronized void checkAndChangeUpdateStatus() {
		// make rest call
		// set isDataUpdateAvailable in appstate
		Thread thread = new Thread(){ 
			public void run() {
				boolean isUpdateAvailable = false;
				Throwable error = null;

				try {
					IPathProvider.PathInfo path = pathProvider.getUpdateCheckPathInfo();
					if (path != null) {
						
						String localUpdateCheckFilepath = path.getDownloadedFileUrl();
						IOService.defaultIO().createNeededDirectories(localUpdateCheckFilepath);
						// Clears the previous result, so a failed load cannot leave an old "true"
						// behind.
						IOService.defaultIO().writeToFile(localUpdateCheckFilepath, "");

						// Milliseconds to seconds; for example 1500000000123 ms becomes
						// 1500000000.
						long lastTimestamp = AppContext.instance().getPreferences()
								.getLastSuccessfulDownloadTimestamp() / 1000;  // to conform to unix time
						
						// Note that we're not checking for <strong>incremental</strong> update here
						RestClient restLoader = new RestClient(configuration, pathProvider);
						try {
							restLoader.loadFile(
									path.getRemoteUrl(), localUpdateCheckFilepath,
									lastTimestamp);
							
						} catch (Throwable tr) {
							error = tr;
						}
						
						if (error == null) {
							String updateCheckResult =
								IOService.defaultIO().readFileContentSafe(path.getDownloadedFileUrl());
							// Only the exact text "true" counts; any other content, including an
							// empty file, means no update.
							isUpdateAvailable = updateCheckResult.equals("true");
						}
						
					}
				} catch (Throwable tr) {
					error = tr;
				}
								
				// Always written, so an error or a null path reports no update available.
				AppContext.instance().getAppState().setIsDataUpdateAvailable(isUpdateAvailable);
				
				FenraviaLog.d("isUpdateAvailable: %s", isUpdateAvailable);		
				if (error != null) {
					FenraviaLog.w("%s", error.getMessage());
				}
			}
		}; 
	    	
	    	thread.start();
	}

	private void stopDownload() {
		// Stop the running download
		FenraviaLog.i("stopDownload", "");
		
		if (downloader != null) {
			downloader.stopDownload();
		}
		// Cleared even when downloader is null, so stop() always leaves the manager able to start
		// a new download.
		isDownloading = false;
	}
	
	private synchronized void handleNetworkConnectionChangedDuringDownload() {
		FenraviaLog.i("handleNetworkConnectionChangedDuringDownload", "");

		stopDownload();
	}
	
	private void cancelConnectionSettingsDialog() {
		if (connectionSelectionDialog != null && connectionSelectionDialog.isShowing()) {
			connectionSelectionDialog.cancel();
		}
		connectionSelectionDialog = null;
	}

    // Opens a dialog in the current activity.  Note that we do not check if the current activity could possibly
    // be null when using AppContext.instance().getCurrentActivity().
	private void openConnectionSelectionDialog() {
		FenraviaLog.i("openConnectionSelectionDialog", "");
		
	    // Item order must match the cases 0 and 1 in the click listener.
	    final CharSequence[] items = { " Wi-Fi", "Mobile" };
	    
	    AlertDialog.Builder connectionSettingsDialogBuilder =
	    	new AlertDialog.Builder(AppContext.instance().getCurrentActivity());
	    
	    connectionSettingsDialogBuilder.setTitle("Choose Connection to download data");
	    // Not cancelable, so the dialog closes only through a list item, the cancel button or
	    // cancelConnectionSettingsDialog.
	    connectionSettingsDialogBuilder.setCancelable(false);

	    connectionSettingsDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            switch (item) {
	            // Sets the Wi-Fi choice before checking the connection, so the next attempt knows
	            // the user's preference.
	            case 0: // Wi-FI
					decisionConnection = Decision.WIFI;
	            	if (AppContext.instance().getAppState()
	            			.hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED)) {
	            		forceIncrementalDownload();
	            	}
					else {
						// Without Wi-Fi the user is sent to system settings; the download then
						// waits for a later tryDownloadData call.
						if (! AppContext.instance().getAppMaster().startWifiSettingsIntentIfPossible()) {
							handleNotAvailableSystemActivity();
						}
					}
	                break;
	            
	            case 1: // Mobile
					decisionConnection = Decision.MOBILE;

					if (AppContext.instance().getAppState()
							.hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED)) {
						forceIncrementalDownload();
					}
					else {
						if (! AppContext.instance().getAppMaster()
								.startDataRoamingSettingsIntentIfPossible()) {
							handleNotAvailableSystemActivity();
						}
					}
	                break;

	            default:
	            	break;
	            }
				
				// Cleared after every pick so a later tryDownloadData call may open a new dialog.
				connectionSelectionDialog = null;
	        }
			
			// Private helper function, only for use from within onClick(DialogInterface dialog, int item)
			private void handleNotAvailableSystemActivity() {
				// Resets the choice and calls tryDownloadData again, which can open the choice
				// dialog once more because the reference was cleared first.
				decisionConnection = Decision.NONE;
				AppContext.instance().handleNotAvailableSystemActivity();
				connectionSelectionDialog = null;
				tryDownloadData();
			}
	    });
	    
	    connectionSettingsDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	            connectionSelectionDialog = null;
	        }
	    });
	    
	    connectionSelectionDialog = connectionSettingsDialogBuilder.create();
	    connectionSelectionDialog.show();
	}
	
    // Opens a dialog in the current activity, if there is one.
	private void openConnectionRedirectionDialog() {
		FenraviaLog.i("openConnectionRedirectionDialog", "");

		Activity currentActivity = AppContext.instance().getCurrentActivity();
		// With no current activity no dialog is built and the reference stays null, so the next
		// redirecting attempt tries again.
		if (currentActivity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			builder
			.setMessage("Could not connect to internet, please verify your Connection")
			.setCancelable(true)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			// The reference stays set after the user dismisses the dialog, so no new redirect
			// dialog opens until cancelConnectionRedirectionDialog clears it.
			connectionRedirectingDialog = builder.create();
			connectionRedirectingDialog.show();
		}
	}

	private void cancelConnectionRedirectionDialog() {
		if (connectionRedirectingDialog != null && connectionRedirectingDialog.isShowing()) {
			connectionRedirectingDialog.cancel();
		}
		
		connectionRedirectingDialog = null;
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		try {
			
			String eventName = notify.getId();
			
			Object info = notify.getInfo();
			
			if (info instanceof NotificationArgs) {
				NotificationArgs nArgs = (NotificationArgs)info;
				eventName = nArgs.getId();
	
				nArgs.getArg();
			}
			
			// The id inside NotificationArgs, when present, takes the place of the notification's
			// own id, so registration and dispatch can use different names.
			if (eventName.equals("downloadStatusChangedEvent")) {
				DataDownloader.DownloadStatus downloadStatus = AppContext.instance().getAppState().getDownloadStatus();
				switch (downloadStatus) {
				case SUCCEEDED:
					// isDownloading follows the status reported in AppState; a status that stays
					// UNDEFINED leaves the flag as the force methods set it.
					isDownloading = false;
					break;
					
				case INPROGRESS:
					isDownloading = true;
					break;
					
				case FAILED:
					isDownloading = false;
					break;

				default:
					break;
				}
				
				// Any download status change closes the connection choice dialog, since the choice
				// is settled once a download has begun or ended.
				cancelConnectionSettingsDialog();
			}
			else if (eventName.equals(AppState.networkStatusChangedEvent)) {
				// Compares the whole status value, not single flags, so any flag change counts as
				// a change; the reference value is only taken when tryDownloadData reaches an
				// activity.
				if (AppContext.instance().getAppState().getNetworkStatus() == previousNetworkStatus) {
					FenraviaLog.i("new networkstatus is old networkstatus", "");
				}
				else if (isDownloading) {
					FenraviaLog.i("download in progress", "");
					// Any real status change during a download stops it and clears isDownloading;
					// nothing here restarts it, so a later tryDownloadData call has to begin a new
					// one.
					handleNetworkConnectionChangedDuringDownload();
				}
				else if (AppContext.instance().getAppState().hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED)
						|| (decisionConnection == Decision.MOBILE
						    && AppContext.instance().getAppState().hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED))) {
					FenraviaLog.i("connection is WIFI or decision is Mobile and connection is Mobile", "");
					cancelConnectionSettingsDialog();
				}
			}
			
			else if (eventName.equals("currentActivityChangedEvent")) {
			}
		}
		
		catch (Throwable t) {
			// Any error while handling an event is logged and swallowed, so one bad notification
			// does not reach the sender.
			FenraviaLog.e(t, "");
		}
	}
	
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// To prevent duplicates, we first unregister
		unregisterNotifications();
		
		NotificationCenter.defaultCenter().addObserver(AppState.networkStatusChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("downloadStatusChangedEvent", this);
	}

}
