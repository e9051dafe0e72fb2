/*
 * Coordinates the app's lifecycle with each screen's needs. On resume, a per-activity
 * ActivityOption (supplied by the activity itself, or looked up in a static class map) decides
 * whether location updates, GPS accuracy, the QR handler, motion sensors, the routes manager and a
 * data reload run. Missing permissions and device settings are gathered as alert items and shown
 * either as one direct request or as a combined permission view. Beacon scanning and location
 * tracking are started and stopped here. startMaster must register the notification observers
 * before any request is made, because the callback stored for a single-item request is only
 * invoked, once, when the matching result event reaches notify.
 */
package ch.ntb.fenravia.explore.context;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.contracts.ITermsAndConditionsActivity;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.impl.OpenNavigationCommand;
import ch.ntb.fenravia.explore.context.AppState.FenraviaPermission;
import ch.ntb.fenravia.explore.context.AppState.GPSStatus;
import ch.ntb.fenravia.explore.contracts.IPermissionManager;
import ch.ntb.fenravia.explore.contracts.IPermissionSettingCallback;
import ch.ntb.fenravia.explore.ui.NavigationActivity;
import ch.ntb.fenravia.explore.ui.NavigationStepByStepActivity;
import ch.ntb.fenravia.explore.ui.PhotoWallActivity;
import ch.ntb.fenravia.explore.ui.PoiInMapActivity;
import ch.ntb.fenravia.explore.ui.RouteOptionsActivity;
import ch.ntb.fenravia.explore.ui.SosActivity;
import ch.ntb.fenravia.explore.ui.TourDetailActivity;
import ch.ntb.fenravia.explore.ui.TourNavigationActivity;
import ch.ntb.fenravia.explore.ui.VideoActivity;
import ch.ntb.fenravia.explore.ui.WebsiteActivity;
import ch.ntb.fenravia.explore.ui.WebsiteWithPermissionActivity;
import ch.ntb.fenravia.explore.ui.alerts.AbstractFenraviaAlertItem;
import ch.ntb.fenravia.explore.ui.alerts.FenraviaBluetoothSettingAlertItem;
import ch.ntb.fenravia.explore.ui.alerts.FenraviaGPSSettingPermissionCombinationAlertItem;
import ch.ntb.fenravia.explore.ui.alerts.FenraviaPermissionAlertItem;
import ch.ntb.fenravia.explore.ui.alerts.FenraviaPermissionView;
import ch.ntb.fenravia.explore.ui.alerts.NavigationRiskAssumptionAlertItem;
import ch.ntb.fenravia.explore.ui.alerts.RequestCallback;
import ch.ntb.fenravia.explore.ui.explore.ExploreActivity;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * Acts as a Notifiable so the observers added in registerNotifications route tracking, tracker and
 * permission/setting result events into notify.
 */
public class AppMaster implements Notifiable {
	/**
	 * Set by the first manageActivityCreate call and not reset by this class, so the one-time
	 * startup checks run once per AppMaster instance.
	 */
	private Activity veryFirstActivity = null;
	/**
	 * Static, but rebuilt by every constructor call, so a new AppMaster replaces the table for all
	 * callers. Lookups use activity.getClass(), so a subclass of a mapped activity gets no entry
	 * unless it supplies its own options.
	 */
	protected static HashMap<Class, ActivityOption> activityMap;
	public static final String applicationDidEnterForegroundEvent = "applicationDidEnterForegroundEvent";
	/**
	 * Set in manageApplicationDidFinishOnCreate and cleared by the first manageActivityResume, so
	 * only that first resume runs the launch-only download and observer logic.
	 */
	protected boolean isLaunching;
	protected boolean isLaunchingVeryFirstTime;
	/**
	 * Stored only by the single-item request path of displayPermissionAlert. notify calls onHide
	 * once on "onRequestPermissionsResult" and then clears it. A newer request overwrites it
	 * without calling the older one.
	 */
	private IPermissionSettingCallback activePermissionCallback;
	/**
	 * Same lifecycle as activePermissionCallback, but fired by "onActivityResultEvent", which is
	 * raised after a settings screen returns.
	 */
	private IPermissionSettingCallback activeSettingCallback;

	/**
	 * Builds the option table that is used for activities that do not implement IFenraviaActivity.
	 * Fields that are not set keep ActivityOption's defaults.
	 */
	public AppMaster() {
		activityMap = new HashMap<Class, ActivityOption>();

		// This single instance is shared by four activity classes, so changing it at run time
		// affects all of them. keepRoutesManagerState makes a resume leave the routes manager as
		// it was.
		ActivityOption option = new ActivityOption();
		option.needsLocationUpdate = true;
		option.keepRoutesManagerState = true;
		option.needsFineGps = true;
		option.needsGps = true;
		option.requestLocationPermission = true;
		activityMap.put(TourDetailActivity.class, option);
		activityMap.put(NavigationActivity.class, option);
		activityMap.put(TourNavigationActivity.class, option);
		activityMap.put(NavigationStepByStepActivity.class, option);

		// ExploreActivity is the only entry here that starts the QR handler. Resuming any other
		// activity that has options stops it.
		ActivityOption option1 = new ActivityOption();
		option1.needsLocationUpdate = true;
		option1.needsGps = true;
		option1.startQRHandler = true;
		option1.startMotionUpdates = true;
		option1.requestCameraPermission = true;
		option1.requestLocationPermission = true;
		option1.requestStoragePermission = true;
		activityMap.put(ExploreActivity.class, option1);

		ActivityOption option2 = new ActivityOption();
		option2.needsLocationUpdate = true;
		option2.needsGps = true;
		option2.reloadDataApi = true;
		option2.requestLocationPermission = true;
		activityMap.put(PoiInMapActivity.class, option2);

		ActivityOption option3 = new ActivityOption();
		option3.needsLocationUpdate = true;
		option3.needsGps = true;
		option3.startRoutesManager = true;
		option3.reloadDataApi = true;
		option3.requestLocationPermission = true;
		activityMap.put(RouteOptionsActivity.class, option3);

		// Sets no request flags, so resuming SosActivity adds no permission alert. It still starts
		// GPS if location permission was granted earlier.
		ActivityOption option4 = new ActivityOption();
		option4.needsLocationUpdate = true;
		option4.needsGps = true;
		activityMap.put(SosActivity.class, option4);

		ActivityOption option5 = new ActivityOption();
		option5.needsLocationUpdate = true;
		option5.needsGps = true;
		option5.startMotionUpdates = true;
		option5.requestCameraPermission = true;
		option5.requestStoragePermission = true;
		option5.requestLocationPermission = true;
		activityMap.put(PhotoWallActivity.class, option5);

		ActivityOption option6 = new ActivityOption();
		option6.needsLocationUpdate = true;
		option6.needsGps = true;
		option6.startRoutesManager = true;
		option6.reloadDataApi = true;
		option6.requestLocationPermission = true;
		activityMap.put(PoiDescriptionActivity.class, option6);

		// Has no location flags, so manageGPSState takes the branch that can switch GPS off when
		// the gallery resumes.
		ActivityOption option7 = new ActivityOption();
		option7.requestStoragePermission = true;
		activityMap.put(FenraviaGalleryActivity.class, option7);

		ActivityOption option8 = new ActivityOption();
		option8.needsLocationUpdate = true;
		option8.needsGps = true;
		option8.requestLocationPermission = true;
		activityMap.put(WebsiteWithPermissionActivity.class, option8);
	}

	/**
	 * Must run before permission or setting requests are made; without the observers, stored
	 * callbacks never receive their result events.
	 */
	public void startMaster() {
		this.registerNotifications();
	}

	/**
	 * Removes every observer registration, so later tracking changes and permission results are
	 * ignored until startMaster runs again.
	 */
	public void stopMaster() {
		this.unregisterNotifications();
	}

	/**
	 * Synchronized with the other application-level handlers so that create, foreground and
	 * terminate do not interleave. This marks the process as launching for the first
	 * manageActivityResume.
	 */
	public synchronized void manageApplicationDidFinishOnCreate(
			FenraviaApplication application) {
		FenraviaLog.i("Application created", "");
		long milliSeconds = System.currentTimeMillis();
		this.isLaunching = true;
		AppContext appContext = AppContext.instance();

		// On the very first usage, the download update status is not checked; the download is
		// later triggered from the first resume instead.
		this.isLaunchingVeryFirstTime = appContext.getAppState()
				.isFirstTimeAppUsage();
		if (!this.isLaunchingVeryFirstTime) {
			DownloadManager downloadManager = appContext
					.getDownloadManager();
			downloadManager.checkAndChangeUpdateStatus();
		}

		// Refreshes the permission flags so that later isPermissionFlagSet checks in create and
		// resume read the current grants.
		appContext.getPermissionManager().updateAllPermissions();

		FenraviaLog.d("manageApplicationDidFinishOnCreate t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * Also reached from manageActivityDestroy when the home activity is destroyed. It stops a
	 * running beacon manager, clears user notifications and persists whether tracking was running.
	 */
	public synchronized void manageApplicationTerminate() {
		FenraviaLog.i("Application terminated", "");
		long milliSeconds = System.currentTimeMillis();

		AppContext appContext = AppContext.instance();

		FenraviaBeaconManager beaconManager = appContext.getBeaconManager();
		// The null check allows a missing beacon manager; manageStopBeacon checks isRunning again
		// before stopping it.
		if (beaconManager != null && beaconManager.isRunning()) {
			this.manageStopBeacon();
		}
		
		// remove user notifications
		FenraviaUserNotificationManager userNotificationManager = appContext.getFenraviaUserNotificationManager();
		if (userNotificationManager != null) {
			userNotificationManager.removeAllFenraviaUserNotificationIfAvailable();
		}

		// The flag must be written before savePreferences below, otherwise the next launch's
		// manageActivityCreate would not restore tracking.
		this.getFenraviaAppContext()
				.getPreferences()
				.setWasTrackingRunningOnAppTerminate(
						this.getFenraviaAppState().isTrackingRunning());

		this.getFenraviaAppContext().savePreferences();

		FenraviaLog.d("manageApplicationTerminate t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * Only logs; pausing GPS and the updaters is handled per activity in manageActivityPause.
	 */
	public synchronized void manageApplicationDidEnterBackground(
			FenraviaApplication application) {
		FenraviaLog.i("Application entered background", "");
	}

	/**
	 * Refreshes the update status and re-processes the data API, then broadcasts
	 * applicationDidEnterForegroundEvent with this as the sender and no payload.
	 */
	public synchronized void manageApplicationDidEnterForeground(
			FenraviaApplication application) {

		FenraviaLog.i("Application entered foreground", "");
		long milliSeconds = System.currentTimeMillis();
		AppContext appContext = AppContext.instance();

		DownloadManager downloadManager = appContext
				.getDownloadManager();
		downloadManager.checkAndChangeUpdateStatus();

		// Skips the data reload when there is no current customer or the customer has no model
		// yet, for example before the first data download.
		if (appContext.getCurrentCustomer() != null
				&& appContext.getCurrentCustomer().getModel() != null) {
			IDataApiProvider dataApiProvider = appContext
					.getDataApiProvider();
			dataApiProvider.processDataApi(appContext
					.getCurrentCustomer().getModel());
		}
 
		NotificationCenter.defaultCenter().postNotification(this,
				applicationDidEnterForegroundEvent, null);

		FenraviaLog.d("manageApplicationDidEnterForeground t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * Only the first activity created triggers the one-time device checks, beacon start and
	 * tracking restore. Later creates only log their timing.
	 */
	protected void manageActivityCreate(Activity activity) {
		long milliSeconds = System.currentTimeMillis();
		if (this.veryFirstActivity == null) {
			this.veryFirstActivity = activity;
			AppContext appContext = AppContext.instance();
			AppState appState = appContext.getAppState();
			
			// BLE support and the Bluetooth enabled state are checked only when the Bluetooth
			// permission is declared; otherwise those AppState flags keep their previous values.
			appState.checkBluetoothPermissionSet();
			if ( appState.isBluetoothPermissionInManifest() ) {
			 	 appState.checkBleSupportedByDevice();
				 appState.checkBluetoothEnabledOnDevice();
			}

			// if Bluetooth is enabled on the mobile device: start Beacon-Manager if it was enabled in the preferences
			if ( appContext.getPreferences().isBeaconEnabled() && appContext.getAppState().isBluetoothEnabledOnDevice() ) {
				this.manageStartBeacon();
			}

			// Records whether motion sensors exist before any activity asks for motion updates
			// through startMotionUpdates.
			appState.checkDeviceMotionSensorAvailability();

			// Tracking cannot continue without location permission and running GPS, so the flag is
			// cleared here. The restore below may still try to turn tracking back on.
			if (!this.getFenraviaAppState().isPermissionFlagSet(
					FenraviaPermission.LOCATION)
					|| !this.getFenraviaAppState().isGpsRunning()) {
				this.getFenraviaAppState().setIsTrackingRunning(false);
			}

			// manageStartTracking re-checks permission and GPS, and may show a location alert
			// instead of starting tracking.
			if (appContext.getPreferences()
					.wasTrackingRunningOnAppTerminate()) {
				this.manageStartTracking();
			}

		}
		FenraviaLog.d("manageActivityCreate t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * Runs on every resume. Permission alerts are requested first, then the activity's options
	 * drive GPS and services, and finally the launch flags decide between the terms screen and the
	 * initial download.
	 */
	protected void manageActivityResume(Activity activity) {
		long milliSeconds = System.currentTimeMillis();
		this.askForPermissions(activity);

		AppContext appContext = AppContext.instance();
		FenraviaPreferences preferences = appContext.getPreferences();
		appContext.getAppState();
		ActivityOption activityOption = null;

		// An activity implementing IFenraviaActivity supplies its own options and overrides any
		// entry in the static map.
		if (activity instanceof IFenraviaActivity) {
			IFenraviaActivity modul = (IFenraviaActivity) activity;
			activityOption = modul.getActivityOption();
		} else {
			// Activities implementing IFenraviaActivity supply their own options; others fall back to
			// the static map, and an unmapped class gets null and skips GPS handling.
			activityOption = activityMap.get(activity.getClass());
		}

		// With null options, nothing in this block runs, so GPS, QR, motion and routes state stay
		// as the previous activity left them.
		if (activityOption != null) {
			this.manageGPSState(activityOption);

			if (activityOption.startQRHandler) {
				appContext.getQrHandler().startQrHandler();
			} else {
				appContext.getQrHandler().stopQrHandler();
			}

			// Motion updates are only started here; resuming an activity without
			// startMotionUpdates does not stop them.
			if (activityOption.startMotionUpdates) {
				appContext.getSensorEventListener().startListening();
			}

			// Three outcomes: start (startRoutesManager set, keep not set), stop (neither set), or
			// leave untouched (keep set). For example, RouteOptionsActivity starts it,
			// ExploreActivity stops it, and NavigationActivity leaves it running.
			if (activityOption.startRoutesManager) {
				if (!activityOption.keepRoutesManagerState) {
					this.startRoutesManager();
				}
			} else {
				if (!activityOption.keepRoutesManagerState) {
					this.stopRoutesManager();
				}
			}

			// Activities with reloadDataApi re-process the current customer's model on every
			// resume, not only at launch.
			if (activityOption.reloadDataApi) {
				IDataApiProvider dataApiProvider = appContext
						.getDataApiProvider();
				dataApiProvider.processDataApi(appContext
						.getCurrentCustomer().getModel());
			}
		}

		// Copies the launch flags and then clears them, so only this first resume after
		// application create sees true.
		boolean localIsLaunching = this.isLaunching;
		boolean isLaunchingVeryFirstTime = this.isLaunchingVeryFirstTime;
		this.isLaunching = false;
		this.isLaunchingVeryFirstTime = false;

		boolean needsToShowStartupVideo = false;

		// The terms screen is needed when the configuration requires acceptance and the
		// preferences show none. The checks that follow read AppContext's current activity, not
		// the activity parameter, to avoid reopening over video, terms or website screens.
		boolean needsToShowTermsAndConditions = appContext
				.getFenraviaConfiguration()
				.hasUserToAcceptTermsAndConditions()
				&& !preferences.isTermsAndConditionsAccepted();

		needsToShowTermsAndConditions = needsToShowTermsAndConditions
				&& !(appContext.getCurrentActivity() instanceof VideoActivity);

		needsToShowTermsAndConditions = needsToShowTermsAndConditions
				&& !(appContext.getCurrentActivity() instanceof ITermsAndConditionsActivity);

		needsToShowTermsAndConditions = needsToShowTermsAndConditions
				&& !(appContext.getCurrentActivity() instanceof WebsiteActivity);

		if (needsToShowStartupVideo) {
			try {
				FenraviaLog.i("Start first time usage video", "");
				NotificationCenter.defaultCenter().addObserver(
						"currentActivityChangedEvent",
						new Notifiable() {

							@Override
							public void notify(FenraviaNotification notify) {
								if (AppContext.instance().getCurrentActivity() instanceof VideoActivity) {
									NotificationCenter.defaultCenter()
											.removeObserver(this);
									AppContext.instance()
											.getDownloadManager()
											.tryDownloadDataIfNeeded();
								}
							}
						});
				AppContext.instance().startActivityByClass(
						VideoActivity.class);

			} catch (InvalidObjectException e) {
				FenraviaLog.e(e, "");
			}
		} else if (needsToShowTermsAndConditions) {
			// On launch, a one-shot observer waits until a terms activity becomes current, removes
			// itself and then starts the data download, so downloading begins only once the terms
			// screen is showing. Later resumes just reopen the terms screen without that observer.
			try {
				if (localIsLaunching) {
					FenraviaLog.i("Start TermsAndConditionActivity", "");
					NotificationCenter.defaultCenter().addObserver(
							"currentActivityChangedEvent",
							new Notifiable() {

								@Override
								public void notify(FenraviaNotification notify) {
									if (AppContext.instance().getCurrentActivity() instanceof ITermsAndConditionsActivity) {
										NotificationCenter.defaultCenter()
												.removeObserver(this);
										AppContext.instance()
												.getDownloadManager()
												.tryDownloadDataIfNeeded();
									}
								}
							});
				}
				AppContext.instance().startTermsAndConditionsActivity();
			} catch (InvalidObjectException e) {
				FenraviaLog.e(e, "", "");
			}
		} else if (localIsLaunching) {
			DownloadManager downloadManager = AppContext
					.instance().getDownloadManager();
			downloadManager.tryDownloadDataIfNeeded();
		}

		FenraviaLog.d("manageActivityResume t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * While navigation is active, everything keeps running. Otherwise the updaters stop, and GPS
	 * and location updates stop unless background tracking is on; the next resume's manageGPSState
	 * restarts what its options need.
	 */
	protected void manageActivityPause(Activity activity) {
		long milliSeconds = System.currentTimeMillis();

		AppContext appContext = AppContext.instance();

		if (!appContext.isNavigationActive()) {
			if (!appContext.getAppState().isTrackingRunning()) {
				appContext.getLocationListener().deactivateGPS();
				appContext.getLocationListener().stopLocationUpdate();
			}

			appContext.getRangeUpdater().stop();
			appContext.getPanoramaUpdater().stop();
			appContext.getUserLocationOnMapUpdater().stop();
		}

		FenraviaLog.d("manageActivityPause t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	protected void manageActivityDestroy(Activity activity) {
		long milliSeconds = System.currentTimeMillis();
		Class<? extends Activity> firstActivityClass = AppContext.instance()
				.getHomeActivityClass();
		// isInstance also matches subclasses of the home activity class; destroying such an
		// activity is treated as application termination.
		if (firstActivityClass.isInstance(activity)) {
			this.manageApplicationTerminate();
		}
		FenraviaLog.d("manageActivityDestroy t = %d",
				(System.currentTimeMillis() - milliSeconds));
	}

	/**
	 * Checks the location settings against the current activity; with no current activity, only a
	 * warning is logged.
	 */
	public void startLocationSettingsIntentIfPossible() {
		Activity activity = AppContext.instance().getCurrentActivity();
		locationChecker(activity);
	}
	
	/**
	 * Builds and connects a GoogleApiClient and asks whether the settings meet a high-accuracy
	 * location request. setAlwaysShow(true) requests that the resolution dialog is offered. Only
	 * RESOLUTION_REQUIRED (show the system dialog, request code 1) and SETTINGS_CHANGE_UNAVAILABLE
	 * (toast) lead to any action; other status codes do nothing.
	 */
	public static void locationChecker(final Activity activity) {
		if (activity == null) {
			FenraviaLog.w("Activity == null");
		} else {
			GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(activity);
			GoogleApiClient googleApiClient = googleApiClientBuilder.addApi(LocationServices.API).build();
			googleApiClient.connect();

			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(locationRequest);
			builder.setAlwaysShow(true);
			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(final LocationSettingsResult result) {
					final Status status = result.getStatus();
					result.getLocationSettingsStates();
					switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								// Show the dialog by calling startResolutionForResult(), and check the result
								status.startResolutionForResult(activity, 1);
							} catch (final IntentSender.SendIntentException e) {
								// Ignore the error.
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							FenraviaDialog.showDeviceHasNoGpsToast();
							break;
					}
				}
			});
		}
    }

	/**
	 * Opens the Wi-Fi settings screen; see startSettingsIntentWithIdent for the meaning of the
	 * return value.
	 */
	public boolean startWifiSettingsIntentIfPossible() {
		return startSettingsIntentWithIdent(Settings.ACTION_WIFI_SETTINGS);
	}

	public boolean startDataRoamingSettingsIntentIfPossible() {
		return startSettingsIntentWithIdent(Settings.ACTION_DATA_ROAMING_SETTINGS);
	}

	/**
	 * Puts the FenraviaApplication into its background state before leaving for the settings
	 * screen. Returns true also when there is no current activity, because started is set after
	 * the null check; it returns false only when an exception is thrown.
	 */
	private boolean startSettingsIntentWithIdent(String ident) {
		boolean started = false;
		try {
			Activity activity = AppContext.instance().getCurrentActivity();

			if (activity != null) {
				if (activity.getApplication() instanceof FenraviaApplication) {
					FenraviaApplication app = (FenraviaApplication)activity.getApplication();
					app.enterBackground();
				}
				activity.startActivity(new Intent(ident));
			}

			started = true;
		} catch (Throwable tr) {
			FenraviaLog.w(tr, "");
		}

		return started;
	}

	/**
	 * Uses startActivity rather than startActivityForResult, so no result code comes back to the
	 * current activity from this request.
	 */
	public void startBluetoothIntent() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		Activity currentActivity = AppContext.instance().getCurrentActivity();
		if (currentActivity == null) {
			FenraviaLog.w("currentActivity == null");
		} else {
			currentActivity.startActivity(enableBtIntent);
		}
	}

	/**
	 * Leaving either navigation screen for home first stops the navigation service, so it does not
	 * keep running behind the home screen.
	 */
	public void manageOpenHomeScreenCommand() throws Exception
	{
		final Activity currentActivity = AppContext.instance().getCurrentActivity();
		if(currentActivity instanceof NavigationActivity)
			AppContext.instance().stopNavigationServiceAndroid();
		
		if(currentActivity instanceof NavigationStepByStepActivity)
			AppContext.instance().stopNavigationServiceAndroid();
		
		AppContext.instance().startHomeActivity();
	}
	
	public void manageReturnToSpecificActivity(Class<? extends Activity> activityToReturn) {
		AppContext.instance().returnToSpecificActivity(activityToReturn);
	}
	
	/**
	 * handleReturn always returns true in this code, so the current activity is always finished.
	 */
	public void manageReturnToPreviousCommand()
	{
		boolean delegateBackpressToSystem = handleReturn();
		
		if(delegateBackpressToSystem)
		{
			AppContext.instance().finishCurrentActivity();
		}
	}
	
	/**
	 * The returned flag tells the caller to let the system perform its default back handling.
	 */
	public boolean manageOnBackPressedHardwareButton() {
		boolean delegateBackpressToSystem = handleReturn();
		return delegateBackpressToSystem;
	}
	
	/**
	 * Stops the navigation service only for NavigationActivity; unlike the home command,
	 * NavigationStepByStepActivity is not included.
	 */
	private boolean handleReturn()
	{
		boolean delegateBackpressToSystem = true;
		final Activity currentActivity = AppContext.instance().getCurrentActivity();			
		
		if(currentActivity instanceof NavigationActivity)
		{
			AppContext.instance().stopNavigationServiceAndroid();
		}
		return delegateBackpressToSystem;
	}
	
	/**
	 * Runs only when neither the OUT_OF_EXPLORE nor the OUT_OF_MARKED_SLOPE range flag is set. A
	 * pending risk acceptance takes priority; accepting it calls this method again, so the route
	 * check runs after acceptance. Without a current route, nothing happens.
	 */
	public void manageStartNavigationWithCurrentRoute() { //prerequisites check
		if (!this.getFenraviaAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE) &&
				!this.getFenraviaAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE)) {
		
			final AppContext appContext = AppContext.instance();
			// check Risk Assumption
			if(appContext.getFenraviaConfiguration().hasUserToAcceptNavigationRiskAssumption() 
					&& ! appContext.getPreferences().hasNavigationRiskAssumptionAccepted() ) {
				this.openNavigationRiskAssumptionDialog();
			}			
			else if(appContext.getCurrentRoute() != null) {
				this.startNavigationWithCurrentRoute();
			}
		}
    }

	/**
	 * Builds options for this check only, including the risk alert, and returns whether a dialog
	 * was shown. When it returns false, nothing is pending and the caller must run the command
	 * itself. When it returns true, onHide runs the command only once permission, GPS setting and
	 * risk acceptance are all satisfied.
	 */
	public boolean checkNavigationPreconditionsAndAskUserIfNeeded(final ICommand cmd, final CommandArgs args)
	{
		AppContext appContext = AppContext.instance();
		ActivityOption activityOption = new ActivityOption();
		activityOption.requestLocationPermission = true;
		activityOption.needsFineGps = true;
		activityOption.needsLocationUpdate = true;
		activityOption.reloadDataApi = true;
		activityOption.needsRiskAsumption = true;

		IPermissionSettingCallback permissionViewCallback = new IPermissionSettingCallback(){
			@Override
			public void onHide()
			{
				// Permissions are re-read because the user may have changed them while the dialog
				// was showing.
				AppContext appContext = AppContext.instance();
				appContext.getPermissionManager().updateAllPermissions();

				boolean hasToAcceptRiskAssumtation = appContext.getFenraviaConfiguration().hasUserToAcceptNavigationRiskAssumption() 
														&& ! appContext.getPreferences().hasNavigationRiskAssumptionAccepted();

				FenraviaPermission permission = appContext.getPermissionManager().getFenraviaPermissionForName( FenraviaGPSSettingPermissionCombinationAlertItem.getPermission() );
				boolean isGpsPermissionSet = appContext.getAppState().isPermissionFlagSet( permission );
				boolean isGpsSettingEnabled = FenraviaGPSSettingPermissionCombinationAlertItem.isSettingEnabled(); 

				if(hasToAcceptRiskAssumtation || !isGpsPermissionSet || !isGpsSettingEnabled)
				{
					return;
				}
				// An exception thrown by the command is logged and not propagated, because onHide
				// has no caller to report it to.
				try {
					cmd.executeWithArgs(args);
				} catch (Exception e) {
					FenraviaLog.e("shit happens all day, so nothing special...");
				}
			}
		};

		// open Permission
		boolean result = askForPermissions(activityOption, permissionViewCallback);
		return result;
	}
	
	/**
	 * Needs both a previously selected route category and a current route. The navigation activity
	 * is opened through the OpenNavigationCommand ID, not by its class.
	 */
	private void startNavigationWithCurrentRoute() {
		String previousSelectedRouteCategory = AppContext.instance().getPreviousSelectedRouteCategory();
        FenraviaLog.i("startNavigationWithCurrentRoute: %s", previousSelectedRouteCategory);
        
		if (previousSelectedRouteCategory == null) {
			FenraviaLog.e("currentSelectedRouteCategory is null!", "");
		} else {
			try {
				if(AppContext.instance().getCurrentRoute() != null)
				{
					AppContext.instance().startActivityByID(OpenNavigationCommand.COMMAND_ID);
				}
			} catch (InvalidObjectException e) {
				FenraviaLog.e(e, "");
			}
		}
	}
	
	public void DEBUGOpenNavigationRiskAssumptionDialog()
	{
		this.openNavigationRiskAssumptionDialog();
	}
    
	/**
	 * The dialog cannot be dismissed by tapping outside or pressing back. Accept saves the
	 * acceptance immediately and retries navigation; decline only closes the dialog.
	 */
	public void openNavigationRiskAssumptionDialog()
	{
		AppContext appContext = AppContext.instance();
		Activity currentActivity = appContext.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        IResourceProvider resourceProvider = appContext.getResourceProvider();

        final String navigation_risk_assumption_title = resourceProvider.getStringR("navigation_risk_assumption_title");
        final String navigation_risk_assumption_description = resourceProvider.getStringR("navigation_risk_assumption_description");
        final String navigation_risk_assumption_button_accept = resourceProvider.getStringR("navigation_risk_assumption_button_accept");
        final String navigation_risk_assumption_button_decline = resourceProvider.getStringR("navigation_risk_assumption_button_decline");
        
        builder.setTitle(navigation_risk_assumption_title)
       		 .setMessage(navigation_risk_assumption_description).setCancelable(false)
       		 .setPositiveButton(navigation_risk_assumption_button_accept, new DialogInterface.OnClickListener() {
       		 
       				public void onClick(DialogInterface dialog, int id) {
						AppContext.instance().getPreferences().setNavigationRiskAssumptionAccepted( true );
       					AppContext.instance().savePreferences();

						AppMaster.this.manageStartNavigationWithCurrentRoute();
       				}
       				
       			})
       		 .setNegativeButton(navigation_risk_assumption_button_decline, new DialogInterface.OnClickListener() {
       				public void onClick(DialogInterface dialog, int id) {
       					dialog.cancel();
       				}
       		 });
       		 
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	private AppState getFenraviaAppState() {
		return AppContext.instance().getAppState();
	}
	
	private AppContext getFenraviaAppContext() {
		return AppContext.instance();
	}

	/**
	 * Shows a toast when the API level is below JELLY_BEAN_MR2 or BLE is unsupported. Otherwise it
	 * saves beaconEnabled=true before checking anything, so the preference stays true even if the
	 * user declines the alerts.
	 */
	public void manageStartBeacon() {
		ArrayList<AbstractFenraviaAlertItem> alertItems;
	 	Context androidContext;
		boolean singleRequestWanted = true;
		boolean createRequestIfAlreadyGranted = true;
		boolean apiGreaterEquals18 = Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2;
	 	AppContext appContext = AppContext.instance();
		boolean bleSupportedByDevice = appContext.getAppState().isBleSupportedByDevice();

		if ( ! apiGreaterEquals18 || ! bleSupportedByDevice ) {
			FenraviaLog.d("!apiGreaterEquals18 || !bleSupportedByDevice", "" );
			String message = appContext.getResourceProvider().getStringR( "bluetoothLowEnergyNotSupported");
			Toast.makeText( appContext.getAndroidContext(), message, Toast.LENGTH_LONG ).show();
		} else {
			appContext.getPreferences().setBeaconEnabled(true);
			appContext.savePreferences();

			if (apiGreaterEquals18) {
				alertItems = new ArrayList<AbstractFenraviaAlertItem>();
				IResourceProvider rp = appContext.getResourceProvider();
				androidContext = appContext.getAndroidContext();

				if ( ! appContext.getAppState().isBluetoothEnabledOnDevice() ) {
					this.addBluetoothSettingAlert(alertItems, rp, androidContext, singleRequestWanted);
				}

				boolean isLocationPermissionOn = this.getFenraviaAppState().isPermissionFlagSet(FenraviaPermission.LOCATION);
				if (!isLocationPermissionOn && createRequestIfAlreadyGranted) {
					this.addLocationPermissionAlert(alertItems, rp, androidContext, singleRequestWanted);
				}
				
				// The alerts are shown without a callback, so the beacon manager is not started by
				// this method after the user grants access; it starts here only when nothing is
				// missing.
				if ( alertItems.size() > 0 ) {
					this.displayPermissionAlert(alertItems, androidContext, false, null);
				} else {
					AppContext.instance().getBeaconManager().startBeaconManager();
				}
			}
		}
	}

	/**
	 * Safe to call when no scan is active, because isRunning is checked before stopping.
	 */
	public void manageStopBeacon() {
		if ( AppContext.instance().getBeaconManager().isRunning() ) {
			AppContext.instance().getBeaconManager().stopBeaconManager();
		}
	}
	
	/**
	 * GPS counts as available for READY, SEARCHING and FOUND; any other status, or missing
	 * permission, shows the combined location alert instead of starting tracking.
	 */
	public void manageStartTracking() {
		boolean isLocationPermissionOn = this.getFenraviaAppState().isPermissionFlagSet(FenraviaPermission.LOCATION);
		GPSStatus gpsStatus = this.getFenraviaAppState().getGpsStatus();
		boolean isGpsServiceAvailable = gpsStatus == GPSStatus.READY || gpsStatus == GPSStatus.SEARCHING || gpsStatus == GPSStatus.FOUND;
		AppContext appContext = AppContext.instance();

		if (isLocationPermissionOn && isGpsServiceAvailable) {
			this.startTracking(appContext);
		} else {
			ArrayList<AbstractFenraviaAlertItem> alertItems = new ArrayList<AbstractFenraviaAlertItem>();
			IResourceProvider rp = appContext.getResourceProvider();
			Context androidContext = appContext.getAndroidContext();
			this.addLocationSettingPermissionCombinationAlert(alertItems, rp, androidContext, true);

			// After the alert closes, tracking starts if both conditions now hold. Otherwise both
			// the persisted restore flag and the runtime flag are cleared, so the next launch does
			// not try again.
			IPermissionSettingCallback permissionViewCallback = new IPermissionSettingCallback(){
				public void onHide() {
					appContext.getPermissionManager().updateAllPermissions();

					final boolean isLocationPermissionFlagSet = appContext.getAppState().isPermissionFlagSet(FenraviaPermission.LOCATION);
					final GPSStatus gpsStatus = AppMaster.this.getFenraviaAppState().getGpsStatus();
					final boolean isGpsServiceAvailable = gpsStatus == GPSStatus.READY || gpsStatus == GPSStatus.SEARCHING || gpsStatus == GPSStatus.FOUND;
					
					FenraviaLog.d("onHide: isLocationPermissionFlagSet = %b, isGpsServiceAvailable = %b", isLocationPermissionFlagSet, isGpsServiceAvailable);

					if (isLocationPermissionFlagSet && isGpsServiceAvailable) {
						AppMaster.this.startTracking(appContext);
					} else {
						appContext.getPreferences().setWasTrackingRunningOnAppTerminate(false);
						appContext.getAppState().setIsTrackingRunning(false);
					}
				}
			};
			this.displayPermissionAlert(alertItems, androidContext, false, permissionViewCallback);
		}
	}
	
	/**
	 * Clears the restore flag because manageApplicationTerminate rewrites it from the running
	 * state. Tracking uses the low-accuracy time and distance preferences.
	 */
	private void startTracking(AppContext appContext)
	{
		appContext.getPreferences().setWasTrackingRunningOnAppTerminate(false);
		appContext.getAppState().setIsTrackingRunning(true);
		
		appContext.getLocationListener().activateGPS(appContext.getPreferences()
				.getLowAccTimeGPS(), appContext.getPreferences()
				.getLowAccDistanceGPS());
		appContext.getLocationListener().startLocationUpdate();
	}
	
	/**
	 * Turns GPS off without checking whether navigation is active, unlike manageActivityPause.
	 */
	public void manageStopTracking() {
		this.getFenraviaAppState().setIsTrackingRunning(false);
		AppContext appContext = AppContext.instance();

		appContext.getLocationListener().deactivateGPS();
		appContext.getLocationListener().stopLocationUpdate();
	}
	
	protected void startRoutesManager() {
		AppContext.instance().getRoutesManager().startRoutesManager();
	}
	
	protected void stopRoutesManager() {
		AppContext.instance().getRoutesManager().stopRoutesManager();
	}

	/**
	 * Uses the same option lookup as resume. An unmapped activity gets empty options that request
	 * nothing, so no dialog appears.
	 */
	protected void askForPermissions(final Activity activity) {
		if (activity != null) {
			ActivityOption activityOption = null;

			if (activity instanceof IFenraviaActivity) {
				IFenraviaActivity modul = (IFenraviaActivity) activity;
				activityOption = modul.getActivityOption();
			} else {
				activityOption = activityMap.get(activity.getClass());
			}
			
			if ( activityOption == null ) {
				activityOption = new ActivityOption();
			}
			
			this.askForPermissions(activityOption, null);
		}
	}

	/**
	 * Reads the results of the previous request round and then clears them. A denied camera,
	 * location or storage permission lowers that kind's singleRequestWanted flag, so the
	 * single-item path does not prompt for it again right away. Returns whether any alert item was
	 * unsatisfied, and false when no permission manager exists.
	 */
	protected boolean askForPermissions(final ActivityOption activityOption, IPermissionSettingCallback permissionViewCallback) {
		IPermissionManager permissionManager = AppContext.instance()
				.getPermissionManager();
		boolean dialogShown = false;

		if (permissionManager == null) {
		} else {
			boolean singleRequestWantedCamera = true;
			boolean singleRequestWantedLocation = true;
			boolean singleRequestWantedStorage = true;
			boolean activityResultOk;
			AppState appState = AppContext.instance().getAppState();

			Map<FenraviaPermission, Boolean> requestPermissionResult = appState
					.getRequestPermissionResult();
			// Example: results {CAMERA=false} give a camera alert with singleRequestWanted=false.
			// If it is the only pending item, displayPermissionAlert shows nothing but still
			// returns true.
			if (requestPermissionResult != null) {
				if (requestPermissionResult
						.containsKey(FenraviaPermission.CAMERA)) {
					activityResultOk = requestPermissionResult
							.get(FenraviaPermission.CAMERA);
					if (!activityResultOk) {
						singleRequestWantedCamera = false;
					}
				}

				if (requestPermissionResult
						.containsKey(FenraviaPermission.LOCATION)) {
					activityResultOk = requestPermissionResult
							.get(FenraviaPermission.LOCATION);
					if (!activityResultOk) {
						singleRequestWantedLocation = false;
					}
				}

				if (requestPermissionResult
						.containsKey(FenraviaPermission.STORAGE)) {
					activityResultOk = requestPermissionResult
							.get(FenraviaPermission.STORAGE);
					if (!activityResultOk) {
						singleRequestWantedStorage = false;
					}
				}

				// Clearing the results means a denial only affects the next request round.
				appState.clearRequestPermissionResult();
			}

			// Camera and storage alerts are added only on SDK 23 or later; the location
			// combination alert is added on every SDK level and always allows a single request.
			boolean haveToCheckPermission = this.haveToCheckPermissions();
			ArrayList<AbstractFenraviaAlertItem> alertItems = new ArrayList<AbstractFenraviaAlertItem>();
			IResourceProvider rp = AppContext.instance()
					.getResourceProvider();
			Context androidContext = AppContext.instance().getAndroidContext();

			if (activityOption.requestLocationPermission) {
				this.addLocationSettingPermissionCombinationAlert(alertItems, rp,
						androidContext, true);
			}

			if (activityOption.requestCameraPermission
					&& haveToCheckPermission) {
				this.addCameraPermissionAlert(alertItems, rp, androidContext,
						singleRequestWantedCamera);
			}

			if (activityOption.requestStoragePermission
					&& haveToCheckPermission) {
				this.addStoragePermissionAlert(alertItems, rp, androidContext,
						singleRequestWantedStorage);
			}
			
			if (activityOption.needsRiskAsumption) {
				this.addNavigationRiskAssumptionAlert(alertItems, rp, androidContext,
						singleRequestWantedStorage);
			}

			dialogShown = this.displayPermissionAlert(alertItems,
					androidContext, false, permissionViewCallback);
		}

		return dialogShown;

	}

	/**
	 * Compares SDK_INT with 23; lower versions skip the camera and storage alerts.
	 */
	private boolean haveToCheckPermissions() {
		boolean res = false;
		int sdkVersion = Build.VERSION.SDK_INT;
		int permissionEnabledSdkVersion = 23; 
		if (sdkVersion >= permissionEnabledSdkVersion) {
			res = true;
		}

		return res;
	}

	/**
	 * Re-applies the GPS rules for the current activity. With no activity or no options, empty
	 * options are used, which can only take the deactivation branch of manageGPSState.
	 */
	public void onGPSStatusChanged() {
		FenraviaLog.d("onGPSStatusChanged, gps = %s", this.getFenraviaAppState().getGpsStatus().toString());

		Activity activity = AppContext.instance().getCurrentActivity();
		ActivityOption activityOption = null;
		if (activity != null) {
			if (activity instanceof IFenraviaActivity) {
				IFenraviaActivity modul = (IFenraviaActivity) activity;
				activityOption = modul.getActivityOption();
			} else {
				activityOption = activityMap.get(activity.getClass());
			}
		}
		
		if ( activityOption == null ) {
			activityOption = new ActivityOption();
		}
		
		this.manageGPSState(activityOption);
	}

	/**
	 * Options with both needsLocationUpdate and needsGps, and no active navigation, start location
	 * updates and the three updaters. GPS itself is activated only while the status is READY.
	 * Otherwise, when neither tracking nor navigation runs, GPS is turned off if it is FOUND or
	 * SEARCHING. Finally, a tracking flag without running GPS is cleared.
	 */
	private void manageGPSState(ActivityOption options) {
		AppContext appContext = AppContext.instance();
		AppState appState = appContext.getAppState();
		
		if ( options == null ) {
			options = new ActivityOption();
		}
		
		if (!appContext.isNavigationActive() && options.needsLocationUpdate
				&& options.needsGps) {
			FenraviaPreferences preferences = appContext.getPreferences();
			appContext.getLocationListener().startLocationUpdate();
			appContext.getPanoramaUpdater().start();
			appContext.getRangeUpdater().start();
			appContext.getUserLocationOnMapUpdater().start();

			long minTime;
			float minDistance;

			// Example: TourDetailActivity (needsFineGps) uses the high-accuracy time and distance
			// preferences, while PoiInMapActivity uses the low-accuracy ones.
			if (options.needsFineGps) {
				minTime = preferences.getHighAccTimeGPS();
				minDistance = preferences.getHighAccDistanceGPS();
			} else {
				minTime = preferences.getLowAccTimeGPS();
				minDistance = preferences.getLowAccDistanceGPS();
			}

			if (appState.getGpsStatus() == GPSStatus.READY) {
				appContext.getLocationListener().activateGPS(minTime,
						minDistance);
			}
		} else if (!appState.isTrackingRunning() && !appContext.isNavigationActive()) {
			if (appState.getGpsStatus() == GPSStatus.FOUND
					|| appState.getGpsStatus() == GPSStatus.SEARCHING) {
				appContext.getLocationListener().deactivateGPS();
				appContext.getLocationListener().stopLocationUpdate();
			}
		}

		if (this.getFenraviaAppState().isTrackingRunning()
				&& !this.getFenraviaAppState().isGpsRunning()) {
			this.getFenraviaAppState().setIsTrackingRunning(false);
		}
	}

	/**
	 * A dialog is needed if any item reports requestStatus false; an empty list returns false.
	 * Every call in this class passes forceFenraviaAlert as false, so one item leads to a direct
	 * request, and two or more lead to a FenraviaPermissionView listing all items.
	 */
	private boolean displayPermissionAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, Context context,
			boolean forceFenraviaAlert, final IPermissionSettingCallback callback) {
		boolean dialogNeeded = false;

		for (AbstractFenraviaAlertItem alert : alertItems) {
			if (alert.requestStatus() == false) {
				dialogNeeded = true;
				break;
			}
		}

		if (dialogNeeded) {
			if (alertItems.size() == 1 && !forceFenraviaAlert) {
				// A single item is requested only when singleRequestWanted is set; otherwise
				// nothing is shown, although true is still returned.
				if (alertItems.get(0).isSingleRequestWanted()) {
					RequestCallback requestCallback = new RequestCallback(
							alertItems.get(0)) {

						@Override
						public void execute() {

							// The callback is stored before request() so that the result
							// notification can find it. An item that is both a permission and a
							// setting request fills both slots.
							if (alertItem.isPermissionRequest()) {
								AppMaster.this.activePermissionCallback = callback;
								FenraviaLog.d("activePermissionCallback = callback");
							}

							if (alertItem.isSettingRequest()) {
								AppMaster.this.activeSettingCallback = callback;
								FenraviaLog.d("activeSettingCallback = callback");
							}

							alertItem.request();
						}
					};

					// Items that need an explanation show it first and run the request from that
					// dialog's callback.
					if (alertItems.get(0).hasToExplainRequest()) {
						alertItems.get(0).showExplanationDialog(requestCallback);
					} else {
						requestCallback.execute();
					}
				}
			} else {
				FenraviaPermissionView fenraviaPermissionView = new FenraviaPermissionView(
						context);

				// The combined view receives the callback directly instead of through the active
				// callback slots used by notify.
				if (callback != null) {
					fenraviaPermissionView.setCallback(callback);
				}

				fenraviaPermissionView.initWithItems(alertItems);
				fenraviaPermissionView.addToCurrentLayout();
			}
		}

		return dialogNeeded;
	}

	/**
	 * Builds an alert for the CAMERA manifest permission using the localized camera title and
	 * description.
	 */
	private void addCameraPermissionAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
			Context context, boolean singleRequestWanted) {
		String title = rp.getStringR("CameraUsageTitle", "Camera needed");
		String message = rp
				.getStringR("CameraUsageDescription", "Enable camera access.");
		rp.getStringR("camera_permission_name", "CAMERA");

		FenraviaPermissionAlertItem alertItem = new FenraviaPermissionAlertItem(
				context);
		alertItem.setMessage(message);
		alertItem.setTitle(title);
		alertItem.setPermission(android.Manifest.permission.CAMERA);
		alertItem.setSingleRequestWanted(singleRequestWanted);
		alertItems.add(alertItem);
	}

	/**
	 * Requests WRITE_EXTERNAL_STORAGE, using the photo-library title and description.
	 */
	private void addStoragePermissionAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
			Context context, boolean singleRequestWanted) {
		String title = rp.getStringR("PhotoLibraryUsageTitle",
				"Photos needed");
		String message = rp.getStringR("PhotoLibraryUsageDescription",
				"Enable photos access");
		rp.getStringR("photos_permission_name", "PHOTOS");

		FenraviaPermissionAlertItem alertItem = new FenraviaPermissionAlertItem(
				context);
		alertItem.setMessage(message);
		alertItem.setTitle(title);
		alertItem
				.setPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		alertItem.setSingleRequestWanted(singleRequestWanted);
		alertItems.add(alertItem);
	}

	/**
	 * Adds a risk-acceptance item with no manifest permission; whether it is shown depends on the
	 * item's own requestStatus.
	 */
	private void addNavigationRiskAssumptionAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
			Context context, boolean singleRequestWanted) {
		final String navigation_risk_assumption_title = rp.getStringR("navigation_risk_assumption_title", "Navigation");
        final String navigation_risk_assumption_description = rp.getStringR("navigation_risk_assumption_description",
        		"Use navigation on your own risk!");
        rp.getStringR("navigation_risk_assumption_button_accept", "accept");
        rp.getStringR("navigation_risk_assumption_button_decline", "cancel");
		
		AbstractFenraviaAlertItem alertItem = new NavigationRiskAssumptionAlertItem(context);
		alertItem.setMessage(navigation_risk_assumption_description);
		alertItem.setTitle(navigation_risk_assumption_title);
		alertItem.setSingleRequestWanted(singleRequestWanted);

		alertItems.add(alertItem);
	}

	/**
	 * Unlike addLocationPermissionAlert, no manifest permission is set here; the combination item
	 * covers both the GPS setting and the location permission.
	 */
	private void addLocationSettingPermissionCombinationAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
			Context context, boolean singleRequestWanted) {
		String title = rp.getStringR("LocationWhenInUseUsageTitle",
				"Location always needed");
		String message = rp
				.getStringR(
						"LocationWhenInUseUsageDescription",
						"When using the app, always allow access to your location for navigation and location related information.");

		FenraviaGPSSettingPermissionCombinationAlertItem alertItem = new FenraviaGPSSettingPermissionCombinationAlertItem(
				context);
		alertItem.setMessage(message);
		alertItem.setTitle(title);
		alertItem.setSingleRequestWanted(singleRequestWanted);
		alertItems.add(alertItem);
	}

	/**
	 * Requests ACCESS_FINE_LOCATION alone; used by manageStartBeacon, where the GPS setting is not
	 * required.
	 */
	private void addLocationPermissionAlert(
			ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
			Context context, boolean singleRequestWanted) {
		String title = rp.getStringR("LocationWhenInUseUsageTitle",
				"Location always needed");
		String message = rp
				.getStringR(
						"LocationWhenInUseUsageDescription",
						"When using the app, always allow access to your location for navigation and location related information."
						);

		FenraviaPermissionAlertItem alertItem = new FenraviaPermissionAlertItem(
				context);
		alertItem.setMessage(message);
		alertItem.setTitle(title);
		alertItem.setPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		alertItem.setSingleRequestWanted(singleRequestWanted);
		alertItems.add(alertItem);
	}

	/**
	 * Adds an item that asks the user to turn Bluetooth on; used before beacon scanning starts.
	 */
	private void addBluetoothSettingAlert(
		ArrayList<AbstractFenraviaAlertItem> alertItems, IResourceProvider rp,
		Context context, boolean singleRequestWanted) {
		String title = rp.getStringR("bluetooth_for_beacon_title","Bluetooth");
		String message = rp.getStringR("bluetooth_for_beacon_description",
				"Enable Bluetooth for the Location Updates");

		FenraviaBluetoothSettingAlertItem alertItem = new FenraviaBluetoothSettingAlertItem(
				context);
		alertItem.setMessage(message);
		alertItem.setTitle(title);
		alertItem.setSingleRequestWanted(singleRequestWanted);
		alertItems.add(alertItem);
	}

	/**
	 * Builds every kind of alert at once (Bluetooth only when declared in the manifest). With more
	 * than one item, any unsatisfied one shows the combined view.
	 */
	public void DEBUGShowAllPermissionsAndSettings() {
		IPermissionManager permissionManager = AppContext.instance()
				.getPermissionManager();

		if (permissionManager == null) {
		} else {
			ArrayList<AbstractFenraviaAlertItem> alertItems = new ArrayList<AbstractFenraviaAlertItem>();
			IResourceProvider rp = AppContext.instance()
					.getResourceProvider();
			Context androidContext = AppContext.instance().getAndroidContext();

			this.addLocationSettingPermissionCombinationAlert(alertItems, rp,
					androidContext, true);
			this.addCameraPermissionAlert(alertItems, rp, androidContext, true);
			this.addStoragePermissionAlert(alertItems, rp, androidContext, true);
			if ( AppContext.instance().getAppState().isBluetoothPermissionInManifest() ) {
				this.addBluetoothSettingAlert(alertItems, rp,androidContext, true);
			}

			this.displayPermissionAlert(alertItems, androidContext, false, null);
		}
	}

	/**
	 * Only disabling the tracker changes state here; enabling it does not start tracking.
	 */
	private void handleIsTrackingEnabled() {
		if (!AppContext.instance().getPreferences().isGpsTrackerEnabled()) {
			this.getFenraviaAppState().setIsTrackingRunning(false);
		}
	}

	/**
	 * Keeps the GPS tracker in line with the tracking flag each time the flag-change event
	 * arrives.
	 */
	private void handleIsTrackingRunning() {
		if (this.getFenraviaAppState().isTrackingRunning()) {
			this.getFenraviaAppContext().getGpsTracker().startTracker();
		} else {
			this.getFenraviaAppContext().getGpsTracker().stopTracking();
		}
	}

	/**
	 * Each result event fires its stored callback at most once and then clears it; an event with
	 * no stored callback is only logged.
	 */
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals(AppState.isTrackingRunningChangedEvent)) {
			handleIsTrackingRunning();
		} else if (notify.getId().equals( "isGpsTrackerEnabled" )) {
			handleIsTrackingEnabled();
		} else if (notify.getId().equals("onActivityResultEvent")) { // change of a setting
			if (this.activeSettingCallback != null) {
				FenraviaLog.d("activeSettingCallback.onHide()");
				this.activeSettingCallback.onHide();
				this.activeSettingCallback = null;
			} else {
				FenraviaLog.d("activeSettingCallback == null");
			}
		} else if (notify.getId().equals("onRequestPermissionsResult")) { // change of a permission
			if (this.activePermissionCallback != null) {
				FenraviaLog.d("activePermissionCallback.onHide()");
				this.activePermissionCallback.onHide();
				this.activePermissionCallback = null;
			} else {
				FenraviaLog.d("activePermissionCallback == null");
			}
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * Unregisters first, so each call rebuilds this observer's registrations from scratch.
	 */
	private void registerNotifications() {
		this.unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				AppState.isTrackingRunningChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("isGpsTrackerEnabled", this);
		NotificationCenter.defaultCenter().addObserver("onActivityResultEvent", this);
		NotificationCenter.defaultCenter().addObserver("onRequestPermissionsResult", this);
	}
}
