/*
 * Boots the application. onCreate fills the shared AppContext one piece at a time, and the order
 * is fixed. The build type comes first, because logging, the files directory and the analytics
 * tracking id all depend on it. The path provider is set before the first-run marker file is
 * checked. That check runs before preferences are read, and the preferences run before the
 * language and backend URL overrides. The configuration is set before the explore mode is read
 * from it. Commands are registered before the context is initialised, and the app master is
 * started last. Subclasses supply names, keys, URLs and the build type through abstract methods,
 * and they fill in the empty init hooks. The timer methods at the end turn activity changes into
 * background and foreground notices for the app master.
 */
package ch.ntb.fenravia.explore.context;

import android.app.Application;
import android.content.Context;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.logging.FenraviaLogCatHandler;
import ch.ntb.fenravia.base.logging.FenraviaLogFileHandler;
import ch.ntb.fenravia.base.logging.FenraviaUncaughtExceptionHandler;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.AppBuildType;
import ch.ntb.fenravia.base.util.ReflectionService;
import ch.ntb.fenravia.explore.command.impl.OpenConfigurationCommand;
import ch.ntb.fenravia.explore.command.impl.OpenEventDescriptionCommand;
import ch.ntb.fenravia.explore.command.impl.OpenExploreCommand;
import ch.ntb.fenravia.explore.command.impl.OpenGastroListCommand;
import ch.ntb.fenravia.explore.command.impl.OpenMembersAreaHelpCommand;
import ch.ntb.fenravia.explore.command.impl.OpenNavigationCommand;
import ch.ntb.fenravia.explore.command.impl.OpenNavigationStepByStepCommand;
import ch.ntb.fenravia.explore.command.impl.OpenPerformanceCommand;
import ch.ntb.fenravia.explore.command.impl.OpenPhotoWallCommand;
import ch.ntb.fenravia.explore.command.impl.OpenPoiDescriptionCommand;
import ch.ntb.fenravia.explore.command.impl.OpenPoiInMapCommand;
import ch.ntb.fenravia.explore.command.impl.OpenRouteOptionsCommand;
import ch.ntb.fenravia.explore.command.impl.OpenSosCommand;
import ch.ntb.fenravia.explore.command.impl.OpenTermsAndConditionCommand;
import ch.ntb.fenravia.explore.command.impl.OpenTourDetailCommand;
import ch.ntb.fenravia.explore.command.impl.OpenTourNavigationCommand;
import ch.ntb.fenravia.explore.command.impl.OpenTourTipCommand;
import ch.ntb.fenravia.explore.command.impl.ShowGalleryCommand;
import ch.ntb.fenravia.explore.command.impl.ShowTitlisWebsiteURLCommand;
import ch.ntb.fenravia.explore.command.impl.ShowWebsiteTermsAndConditionsCommand;
import ch.ntb.fenravia.explore.command.impl.ShowWebsiteURLCommand;
import ch.ntb.fenravia.explore.command.impl.ShowWebsiteURLWithPermissionCommand;
import ch.ntb.fenravia.explore.command.impl.dbg.OpenCheckForChangeDebugCommand;
import ch.ntb.fenravia.explore.command.impl.dbg.OpenDebugCommandsViewController;
import ch.ntb.fenravia.explore.contracts.impl.DefaultFenraviaConfiguration;
import ch.ntb.fenravia.explore.contracts.impl.DefaultPathProvider;
import ch.ntb.fenravia.explore.contracts.impl.DefaultResourceProvider;
import ch.ntb.fenravia.explore.ui.CheckForChangeActivity;
import ch.ntb.fenravia.explore.ui.ConfigurationActivity;
import ch.ntb.fenravia.explore.ui.DebugCommandsActivity;
import ch.ntb.fenravia.explore.ui.EventDescriptionActivity;
import ch.ntb.fenravia.explore.ui.NavigationActivity;
import ch.ntb.fenravia.explore.ui.NavigationStepByStepActivity;
import ch.ntb.fenravia.explore.ui.PerformanceActivity;
import ch.ntb.fenravia.explore.ui.PhotoWallActivity;
import ch.ntb.fenravia.explore.ui.PoiInMapActivity;
import ch.ntb.fenravia.explore.ui.RouteOptionsActivity;
import ch.ntb.fenravia.explore.ui.SosActivity;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;
import ch.ntb.fenravia.explore.ui.TitlisWebsiteActivity;
import ch.ntb.fenravia.explore.ui.TourDetailActivity;
import ch.ntb.fenravia.explore.ui.TourNavigationActivity;
import ch.ntb.fenravia.explore.ui.WebsiteActivity;
import ch.ntb.fenravia.explore.ui.WebsiteWithPermissionActivity;
import ch.ntb.fenravia.explore.ui.explore.ExploreActivity;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;
import ch.ntb.fenravia.explore.ui.gastro.GastroThemesActivity;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;
import ch.ntb.fenravia.explore.ui.tour_tip.TourTipActivity;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class FenraviaApplication extends Application {

	/**
	 * Grace period between one activity stopping and the next starting. If no stop call arrives
	 * within 2000 ms, the application counts as being in the background.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	/**
	 * Built afresh on every startActivityTransitionTimer call, because a java.util.Timer cannot
	 * schedule again once it has been cancelled.
	 */
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Remembers the last reported state so that each switch between background and foreground
	 * reaches the app master only once.
	 */
	private boolean wasInBackground;
	
	/**
	 * Set early in onCreate, so getAppContext returns null if it is called before onCreate has
	 * run.
	 */
	private static Context context;

	protected static Context getAppContext() {
		return FenraviaApplication.context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Start time, used only to log how long onCreate took.
		long timeStamp = System.currentTimeMillis();

		// Stored before any other init step so that code reached from those steps can already use
		// getAppContext.
		FenraviaApplication.context = getApplicationContext();

		// ************************************************
		// Init logging, ie the FenraviaLog class as a singleton
		// ************************************************
		initBuildType();
		// Must follow initBuildType, because initLogging passes the stored build type to
		// FenraviaLog.
		initLogging();

		// Runs after initLogging so that the analytics logger joins the handlers already
		// registered.
		initGoogleAnalytics();

		AppContext appContext = AppContext.instance();
		AppState appState = appContext.getAppState();

		FenraviaLog.d("BUILD_TYPE: %s", appState.getAppBuildType().toString());
		FenraviaLog.d("enter - %s", this.getClass().getSimpleName());

		// ************************************************
		// init ReflectionService here! Needs Context !
		// ************************************************
		try {
			// Opens the installed package's code file for ReflectionService. On an IOException the
			// error is only logged and startup goes on, and this call leaves dexFile unassigned.
			ReflectionService.dexFile = new DexFile(getApplicationContext()
					.getPackageCodePath());
		} catch (IOException e) {
			FenraviaLog.e(e, "");
		}

		// Replaces the default notification center before any of the later init steps can post
		// notifications.
		NotificationCenter.set_defaultCenter(new MainThreadNotificationCenter());

		initResourceProvider();
		
		// Needs the build type, because documentsRootDirectory picks internal or external storage
		// from it.
		initPathProvider();

		// The marker path is built by direct string joining, so the local root directory string
		// must end with its own separator. A missing marker means this is the first run, and the
		// file is created so that the next start reads false.
		String isFirstTimeAppUsageFile = appContext.getPathProvider()
				.getLocalRootDirectory() + "isFirstTimeAppUsage.file";
		if (!IOService.defaultIO().exists(isFirstTimeAppUsageFile)) {
			appState.setFirstTimeAppUsage(true);
			IOService.defaultIO().createFile(isFirstTimeAppUsageFile);
		} else {
			appState.setFirstTimeAppUsage(false);
		}

		FenraviaLog.i("isFirstTimeAppUsage: %b", appState.isFirstTimeAppUsage());

		FenraviaLog.i("App Version Nr: %d, Version Name: %s",
				appState.getVersionNumber(), appState.getVersionName());

		// Must come after the first-run flag is set, because initPreferences uses that flag to
		// decide whether to turn GPS tracking on.
		initPreferences();

		// overwrite language from preferences
		String language = defaultLanguage();
		// Language precedence is defaultLanguage, then the "backendLanguage" resource, then a
		// non-empty preference value. For example, if the resource gives "en" and the preference
		// is "", the result is "en".
		language = appContext.getResourceProvider().getStringR(
				"backendLanguage", language);
		String preferencesLanguage = appContext.getPreferences()
				.getBackendLanguage();
		FenraviaLog.i("localizedLanguage: %s", language);
		FenraviaLog.i("preferencesLanguage: %s", preferencesLanguage);
		if (preferencesLanguage != null && !preferencesLanguage.equals("")) {
			language = preferencesLanguage;
		}
		// If the final value is null or empty, the path provider keeps the language it was built
		// with, which is defaultLanguage().
		if (language != null && !language.equals("")) {
			FenraviaLog.i("language: %s", language);
			appContext.getPathProvider().setLanguage(language);
		}

		// overwrite backendUrl from preferences
		String backendUrl = backendUrl();
		// Same precedence as the language: a non-empty stored remote URL replaces the subclass's
		// backendUrl().
		String preferencesBackendUrl = appContext.getPreferences()
				.getRemoteUrl();
		FenraviaLog.i("default backendUrl: %s", backendUrl);
		FenraviaLog.i("preferences backendUrl: %s", preferencesBackendUrl);
		if (preferencesBackendUrl != null
				&& !preferencesBackendUrl.equals("")) {
			backendUrl = preferencesBackendUrl;
		}
		// If both values are empty, the path provider keeps the backendUrl() it was given at
		// construction.
		if (backendUrl != null && !backendUrl.equals("")) {
			FenraviaLog.i("backendUrl: %s", backendUrl);
			appContext.getPathProvider().setRemoteBaseUrl(backendUrl);
		}

		// start in the configuration's default explore mode
		initConfiguration();
		// initConfiguration must run first, because the default explore mode is read from the
		// configuration it stores.
		appState.setCurrentExploreMode(appContext.getFenraviaConfiguration()
				.getDefaultExploreMode());

		initPermissionUpdater();
		initSensors();
		initAssetManager();
		initDataApiProvider();
		// Can be null, because the base initDataApiProvider sets nothing. The provider is then
		// enabled or disabled from the customer data API preference.
		IDataApiProvider dataApiProvider = appContext.getDataApiProvider();
		if (dataApiProvider != null) {
			dataApiProvider.setEnabled(appContext.getPreferences()
					.isUseCustomerDataApi());
		}

		initModelProvider();
		initRangeUpdater();
		initPanoramaUpdater();
		initMapUpdater();
		initNetworkConnectionObserver();
		initGpsTracker();
		initHeightMapStrategy();
		initPerformanceCalculator();
		initAppMaster();

		// Registration has to come before initAppContext so that the command to activity mapping
		// is in place when the context initialises.
		registerCommands();

		initAppContext();
		initWindow();
		initAudioSession();
		initQrHandler();
		
		initSkylineDetectionStrategy();

		initFenraviaUserNotificationManager();
		initFenraviaBeaconManager();
		
		initUserBackendProxy();

		// Started only after every provider and hook has run. The master is then told that
		// onCreate has finished.
		appContext.getAppMaster().startMaster();
		appContext.getAppMaster()
				.manageApplicationDidFinishOnCreate(FenraviaApplication.this);

		FenraviaLog.d("exit - %s", this.getClass().getSimpleName());
		FenraviaLog.d("FenraviaApplication onCreate: t = %d",
				System.currentTimeMillis() - timeStamp);
	}
	
	/**
	 * Hooks each concrete application must supply. They feed the configuration, the path provider,
	 * the files directory and the analytics setup.
	 */
	protected abstract String albumName();

	protected abstract String appName();

	protected abstract String backendPublicKey();

	protected abstract String backendSecret();

	protected abstract String backendUrl();

	protected abstract String gaLiveTrackingId();

	protected abstract String videoName();

	/**
	 * Only "release" and "debug" are recognised by initBuildType. Any other value leaves the
	 * stored build type unchanged.
	 */
	protected abstract String getBuildType();

	protected String getInternalFilesRoot() {
		File root = getFilesDir();
		String result = root.getAbsolutePath();
		return result;
	}

	/**
	 * getExternalFilesDir may return null when external storage is not available, and this method
	 * then returns null.
	 */
	protected String getExternalFilesRoot() {
		File root = getExternalFilesDir(null);
		String result = root == null ? null : root.getAbsolutePath();
		return result;
	}

	// //
	// Composition Methods
	// //

	/**
	 * Registers the activity classes for the command ids that can be executed
	 * in the UI, like OpenEventDescriptionCommand or ShowWebsiteURLCommand.
	 */
	protected void registerCommands() {
		// Each command id maps to the activity that displays it. Several ids share
		// WebsiteActivity, so those commands open in the same screen class.
		AppContext appContext = AppContext.instance();

		// The terms and conditions activity is also stored under its own setter, separate from the
		// command mapping below.
		appContext
				.setTermsAndConditionsActivity(TermsAndConditionsActivity.class);

		appContext.registerActivityClass(
				ShowWebsiteTermsAndConditionsCommand.COMMAND_ID,
				WebsiteActivity.class);
		appContext.registerActivityClass(ShowGalleryCommand.COMMAND_ID,
				FenraviaGalleryActivity.class);
		appContext.registerActivityClass(OpenExploreCommand.COMMAND_ID,
				ExploreActivity.class);
		appContext.registerActivityClass(OpenPoiInMapCommand.COMMAND_ID,
				PoiInMapActivity.class);
		appContext.registerActivityClass(OpenTourTipCommand.COMMAND_ID,
				TourTipActivity.class);
		appContext.registerActivityClass(OpenGastroListCommand.COMMAND_ID,
				GastroThemesActivity.class);
		appContext.registerActivityClass(OpenSosCommand.COMMAND_ID,
				SosActivity.class);
		appContext.registerActivityClass(ShowWebsiteURLCommand.COMMAND_ID,
				WebsiteActivity.class);
		appContext.registerActivityClass(
				ShowTitlisWebsiteURLCommand.COMMAND_ID,
				TitlisWebsiteActivity.class);
		appContext.registerActivityClass(
				ShowWebsiteURLWithPermissionCommand.COMMAND_ID,
				WebsiteWithPermissionActivity.class);
		appContext.registerActivityClass(OpenMembersAreaHelpCommand.COMMAND_ID,
				WebsiteActivity.class);
		appContext.registerActivityClass(OpenNavigationCommand.COMMAND_ID,
				NavigationActivity.class);
		appContext.registerActivityClass(
				OpenNavigationStepByStepCommand.COMMAND_ID,
				NavigationStepByStepActivity.class);
		appContext.registerActivityClass(OpenTourDetailCommand.COMMAND_ID,
				TourDetailActivity.class);
		appContext.registerActivityClass(OpenTourNavigationCommand.COMMAND_ID,
				TourNavigationActivity.class);
		appContext.registerActivityClass(OpenConfigurationCommand.COMMAND_ID,
				ConfigurationActivity.class);
		appContext.registerActivityClass(OpenPhotoWallCommand.COMMAND_ID,
				PhotoWallActivity.class);
		appContext.registerActivityClass(OpenPerformanceCommand.COMMAND_ID,
				PerformanceActivity.class);
		appContext.registerActivityClass(
				OpenEventDescriptionCommand.COMMAND_ID,
				EventDescriptionActivity.class);
		appContext.registerActivityClass(
				OpenTermsAndConditionCommand.COMMAND_ID,
				TermsAndConditionsActivity.class);
		appContext.registerActivityClass(OpenRouteOptionsCommand.COMMAND_ID,
				RouteOptionsActivity.class);
		appContext.registerActivityClass(
				OpenPoiDescriptionCommand.COMMAND_ID,
				PoiDescriptionActivity.class);
		appContext.registerActivityClass(
				OpenCheckForChangeDebugCommand.COMMAND_ID,
				CheckForChangeActivity.class);
		appContext.registerActivityClass(
				OpenDebugCommandsViewController.COMMAND_ID,
				DebugCommandsActivity.class);

	}

	/**
	 * Subclasses may override this. It is the language the path provider starts with before
	 * resource and preference overrides are applied.
	 */
	protected String defaultLanguage() {
		return "de";
	}

	protected String liveBackendUrl() {
		return "https://live.backend.example";
	}

	protected String gaTestTrackingId() {
		return "GA_TEST_TRACKING_ID";
	}

	protected String testBackendUrl() {
		return "http://test.backend.example";
	}

	protected String devBackendUrl() {
		return "http://dev.backend.example";
	}

	// return an absolute path to the directory
	// all local files should be stored in
	protected String documentsRootDirectory() {

		// Both paths are built, but the external one is returned only for debug builds. For
		// example, with appName "Demo" in a release build, the result is the files dir path plus
		// "/Demo".
		String internal_result = getInternalFilesRoot() + File.separator
				+ appName();
		String external_result = getExternalFilesRoot() + File.separator
				+ appName();
		if (!this.useExternalFileDirectory()) {
			external_result = internal_result;
		}
		return external_result;
	}

	protected void initBuildType() {

		String buildType = getBuildType();
		// The literal is compared against the build type, so a null build type simply matches
		// neither branch.
		if ("release".equals(buildType)) {
			AppContext.instance().getAppState()
					.setAppBuildType(AppBuildType.RELEASE);
		} else if ("debug".equals(buildType)) {
			AppContext.instance().getAppState()
					.setAppBuildType(AppBuildType.DEBUG);
		}

	}

	protected void initLogging() {

		// FenraviaLog receives the build type set by initBuildType, or whatever value AppState
		// held if no match was found.
		FenraviaLog.setAppBuildType(AppContext.instance().getAppState()
				.getAppBuildType());

		// ************************************************
		// register the LogCat Handler, logs on logcat
		// ************************************************
		FenraviaLog.registerHandler(new FenraviaLogCatHandler());

		// ************************************************
		// register the Exception Handler, logs exceptions on filesystem
		// ************************************************
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof FenraviaUncaughtExceptionHandler)) {
			// Installed only when the current default handler is not already a
			// FenraviaUncaughtExceptionHandler. This way an existing instance is not replaced by a
			// second one.
			Thread.setDefaultUncaughtExceptionHandler(new FenraviaUncaughtExceptionHandler(
					getExternalFilesRoot() + File.separator + appName()
							+ File.separator + "ueh"));
		}

		// Log files always go under the external files root, whatever the build type, unlike
		// documentsRootDirectory.
		FenraviaLog.registerHandler(new FenraviaLogFileHandler(
				getExternalFilesRoot() + File.separator + appName()
						+ File.separator + "log"));
	}

	protected void initGoogleAnalytics() {
		// Built with this application, then stored in AppContext so later code can reach the same
		// manager.
		GoogleAnalyticsManager gaManager = new GoogleAnalyticsManager(this);
		// The analytics logger is registered as a log handler, so FenraviaLog messages also reach it.
		FenraviaLog.registerHandler(gaManager.getLogger());
		AppContext.instance().setGoogleAnalyticysManager(gaManager);
	}

	protected void initPathProvider() {
		// Starts with the subclass backend URL and the default language. onCreate may later
		// overwrite both from resources and preferences.
		IPathProvider pathProvider = new DefaultPathProvider(backendUrl(),
				defaultLanguage(), documentsRootDirectory());
		AppContext.instance().setPathProvider(pathProvider);
	}

	protected void initConfiguration() {
		// Collects the backend URLs, keys and credentials from the hook methods into one
		// configuration object that AppContext owns.
		IFenraviaConfiguration conf = new DefaultFenraviaConfiguration(
				getApplicationContext());
		conf.setLiveBackendUrl(liveBackendUrl());
		conf.setTestBackendUrl(testBackendUrl());
		conf.setDevBackendUrl(devBackendUrl());
		conf.setPublicKey(backendPublicKey());
		conf.setSecret(backendSecret());
		conf.setVideoName(videoName());
		conf.setTestBackendUser("TEST_BACKEND_USER");
		conf.setTestBackendPass("TEST_BACKEND_PASSWORD");
		conf.setDevBackendUser("DEV_BACKEND_USER");
		conf.setDevBackendPass("DEV_BACKEND_PASSWORD");
		AppContext.instance().setFenraviaConfiguration(conf);
	}

	protected void initResourceProvider() {
		AppContext.instance().setResourceProvider(
				new DefaultResourceProvider(getApplicationContext()));
	}

	protected void initRangeUpdater() {
		AppContext.instance().setRangeUpdater(new DefaultRangeUpdater());
	}

	protected void initPanoramaUpdater() {
		AppContext.instance().setPanoramaUpdater(new PanoramaUpdater());
	}

	protected void initMapUpdater() {
		AppContext.instance().setUserLocationOnMapUpdater(
				new UserLocationOnMapUpdater());
	}

	protected void initPermissionUpdater() {
		// nothing here
	}

	protected void initPreferences() {

		AppContext appContext = AppContext.instance();

		// Preferences must be loaded before they are read. Every change below is written back with
		// savePreferences.
		appContext.readPreferences();
		FenraviaPreferences preferences = appContext.getPreferences();
		boolean doWipePreferences;
		int lastVersion = preferences.getVersionNumberLastRun();
		int currentVersion = appContext.getAppState().getVersionNumber();
		// Any difference in version counts, upgrade or downgrade. For example, lastVersion 12 and
		// currentVersion 13 resets the user settings, stores 13 and saves.
		doWipePreferences = (currentVersion != lastVersion);

		if (doWipePreferences) {

			preferences.resetUserSettingsToDefaultValues();
			preferences.setVersionNumberLastRun(currentVersion);

			appContext.savePreferences();
		}

		// GPS tracking and its transmission are switched on after a version change or on the first
		// run. Other starts keep the user's stored choice.
		if (doWipePreferences || appContext.getAppState().isFirstTimeAppUsage()) {

			preferences.setIsGpsTrackerEnabled(true);
			preferences.setIsGpsTrackerTransmissionEnabled(true);

			appContext.savePreferences();
		}

	}

	protected void initSensors() {

		String preferencesListenerClass = AppContext.instance()
				.getPreferences().getSensorProxyClassName();

		// The listener class name comes from preferences. A plain MLocationListener and the
		// expected type are passed along with it to ReflectionService.createInstance.
		MLocationListener locationListener = ReflectionService.createInstance(
				preferencesListenerClass, new MLocationListener(),
				MLocationListener.class);

		AppContext.instance().setLocationListener(locationListener);
	}

	protected boolean useExternalFileDirectory() {
		// External files are used only in debug builds. Release builds and unset types keep files
		// in internal storage.
		return ((AppContext.instance().getAppState().getAppBuildType() == AppBuildType.DEBUG));
	}

	/**
	 * Release builds use the live tracking id. Debug builds and an unset build type use the test
	 * id.
	 */
	protected String gaTrackingId() {
		// ************************************************
		// live tracking id for release builds, test tracking id otherwise
		// ************************************************
		if (AppContext.instance().getAppState().getAppBuildType() == AppBuildType.RELEASE) {
			return gaLiveTrackingId();
		} else {
			return gaTestTrackingId();
		}
	}

	protected void initAssetManager() {
		// nothing here
	}

	protected void initAppContext() {
		// Called after all providers are set and all commands are registered, so init sees the
		// complete context.
		AppContext.instance().init();
	}

	// empty methods, implement in subclasses!

	protected void initDataApiProvider() {
		// nothing here
	}

	protected void initModelProvider() {
		// nothing here
	}

	protected void initWindow() {
		// nothing here
	}

	protected void initWeatherProvider() {
		// The Weather directory is created under the documents root before the provider that uses
		// it is registered.
		String weatherRoot = documentsRootDirectory() + File.separator
				+ "Weather";
		IOService.defaultIO().createNeededDirectories(weatherRoot);
		/* register weather provider */
		AppContext.instance().setWeatherProvider(
				new DefaultWeatherProvider(null, weatherRoot));
	}

	protected void initAudioSession() {
		// nothing here
	}

	protected void initQrHandler() {
		// nothing here

	}
	
	protected void initGpsTracker() {
		// nothing here
	}
	
	protected void initAppMaster() {
		// nothing here
	}

	protected void initFenraviaUserNotificationManager() {
		// nothing here
	}

	protected void initFenraviaBeaconManager() {
		// nothing here
	}

	protected void initPerformanceCalculator() {
		// nothing here
	}

	protected void initSkylineDetectionStrategy() {
		// nothing here
	}

	protected void initNetworkConnectionObserver() {
		// nothing here
	}

	protected void initHeightMapStrategy() {
		// nothing here
	}

	protected void initUserBackendProxy() {
		// nothing here
	}
	
	// enters background if no activity stops the timer in time
	public void startActivityTransitionTimer() {
		// The task runs on the Timer's own background thread after
		// MAX_ACTIVITY_TRANSITION_TIME_MS. A stop call within that time cancels it.
		this.mActivityTransitionTimer = new Timer();
		this.mActivityTransitionTimerTask = new TimerTask() {
			public void run() {
				FenraviaApplication.this.enterBackground();
			}
		};
		this.mActivityTransitionTimer.schedule(
				this.mActivityTransitionTimerTask,
				MAX_ACTIVITY_TRANSITION_TIME_MS);
		
	}

	/**
	 * Cancels any pending background switch. enterForeground can then be called every time,
	 * because the flag makes it a no-op unless the app was in the background.
	 */
	public void stopActivityTransitionTimer() {
		if (this.mActivityTransitionTimerTask != null) {
			this.mActivityTransitionTimerTask.cancel();
		}
		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}
		this.enterForeground();
	}

	public void enterBackground() {
		// Because of this guard, repeated timer expiries without a foreground switch in between
		// send only one background notice.
		if (!this.wasInBackground) {
			this.wasInBackground = true;
			AppContext.instance().getAppMaster()
					.manageApplicationDidEnterBackground(FenraviaApplication.this);
		}
	}

	public void enterForeground() {
		// Sends the foreground notice only after a background notice was sent, so the two always
		// alternate.
		if (this.wasInBackground) {
			this.wasInBackground = false;
			AppContext.instance().getAppMaster()
					.manageApplicationDidEnterForeground(FenraviaApplication.this);
		}
	}
}
