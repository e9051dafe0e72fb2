/*
 * Holds the app's process-wide state in a single lazily created instance: the current customer and
 * its model, the selected point of interest, panorama point, theme, tour tip, route and map, the
 * user's location on that map, the foreground activity, and the service and strategy objects the
 * rest of the app looks up here. When a selection changes, its setter posts a notification through
 * NotificationCenter, and the same change is re-posted wrapped in NotificationArgs under a general
 * event id. init registers this object for download, model and map events and then installs a
 * fresh customer, which loads the model, starts or stops downloading and loads the native
 * libraries. The activity lifecycle callbacks keep the current activity up to date, and the
 * helpers that start activities or show dialogs, toasts and the keyboard work through that
 * activity. Setting a map rebuilds the routing data, decodes the map image, recomputes the
 * reachable points of interest and re-evaluates the user's position.
 */
package ch.ntb.fenravia.explore.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IModelProvider;
import ch.ntb.fenravia.base.contracts.INetworkConnectionObserver;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.contracts.IPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.contracts.impl.DefaultPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.contracts.impl.EmptyDataApiProvider;
import ch.ntb.fenravia.base.event_item.IEventItem;
import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.Customer;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.validator.ModelValidator;
import ch.ntb.fenravia.base.model.validator.ModelValidatorOptions;
import ch.ntb.fenravia.base.navigation.DefaultRoutingStrategy;
import ch.ntb.fenravia.base.navigation.IRoutingStrategy;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.AppBuildType;
import ch.ntb.fenravia.base.util.MD5Encrypter;
import ch.ntb.fenravia.base.util.ReflectionService;
import ch.ntb.fenravia.base.weather.IWeatherProvider;
import ch.ntb.fenravia.base.weather.IWeatherStation;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.contracts.IHeightMapStrategy;
import ch.ntb.fenravia.explore.contracts.IPermissionManager;
import ch.ntb.fenravia.explore.contracts.IQrHandler;
import ch.ntb.fenravia.explore.contracts.IRoutesManager;
import ch.ntb.fenravia.explore.contracts.impl.DefaultFenraviaConfiguration;
import ch.ntb.fenravia.explore.contracts.impl.DefaultHeightMapStrategy;
import ch.ntb.fenravia.explore.contracts.impl.DefaultPathProvider;
import ch.ntb.fenravia.explore.contracts.impl.DefaultPermissionManager;
import ch.ntb.fenravia.explore.contracts.impl.DefaultResourceProvider;
import ch.ntb.fenravia.explore.contracts.impl.DefaultRoutesManager;
import ch.ntb.fenravia.explore.contracts.impl.DefaultSkylineDetectionStrategy;
import ch.ntb.fenravia.explore.contracts.impl.EmptyQrHandler;
import ch.ntb.fenravia.explore.contracts.impl.ISkylineDetectionStrategy;
import ch.ntb.fenravia.explore.contracts.impl.NtbUserBackendProxy;
import ch.ntb.fenravia.explore.ui.ConfigurationActivity;
import ch.ntb.fenravia.explore.ui.DefaultNotificationHandlerActivity;
import ch.ntb.fenravia.explore.util.FenraviaThumnailManager;

import java.io.File;
import java.io.InvalidObjectException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Notifiable so that NotificationCenter can hand the events subscribed in
 * registerNotifications to notify.
 */
public class AppContext implements Notifiable {

    /**
     * Notification ids. Changes posted through fireEvent go out under their own id and again under
     * appContextChangedEvent, with NotificationArgs carrying the original id and value.
     */
    public static final String navigationalLocationsChangedEvent = "navigationalLocationsChangedEvent";
    public static final String appContextChangedEvent = "appContextChangedEvent";
    public static final String currentActivityChangedEvent = "currentActivityChangedEvent";

    public static final String currentCustomerChangedEvent = "currentCustomerChangedEvent";

    public static final String currentPointOfInterestChangedEvent = "currentPointOfInterestChangedEvent";
    public static final String currentPanoramaPointChangedEvent = "currentPanoramaPointChangedEvent";

    public static final String currentThemeChangedEvent = "currentThemeChangedEvent";

    public static final String currentTourTipChangedEvent = "currentTourTipChangedEvent";
    public static final String currentTourTipPoiChangedEvent = "currentTourTipPoiChangedEvent";
    public static final String decoratingPropertyChangedEvent = "decoratingPropertyChangedEvent";

    /**
     * This id and the three map and location ids after it use a navigationContext prefix. The map
     * and location changes are posted through fireNavigationEvent, so their general wrapper event
     * is changedEvent rather than appContextChangedEvent.
     */
    public static final String changedEvent = "navigationContextChangedEvent";
    public static final String currentMapChangedEvent = "navigationContextCurrentMapChangedEvent";
    public static final String currentUserLocationChangedEvent = "navigationContextCurrentUserLocationChangedEvent";
    /**
     * The routes and route changes use fireEvent, so they reach appContextChangedEvent listeners
     * even though they belong to navigation.
     */
    public static final String currentRoutesChangedEvent = "currentRoutesChangedEvent";
    public static final String currentRouteChangedEvent = "currentRouteChangedEvent";

    /**
     * Posted directly by setSelectedRouteSource without any wrapper event, so
     * appContextChangedEvent listeners never see it.
     */
    public static final String selectedRouteSourceChangedEvent = "selectedRouteSourceChangedEvent";

    /**
     * Created on the first call to instance() and kept for the life of the process.
     */
    private static AppContext _instance = null;
    private AppMaster appMaster;
    private INetworkConnectionObserver networkConnectionObserver;
    private Activity currentActivity;
    private Customer currentCustomer;
    private PointOfInterest currentPointOfInterest;
    private TourTip currentTourTip;
    private TourTipPoi currentTourTipPoi;
    private IEventItem currentEventItem;
    private PanoramaPoint currentPanoramaPoint;
    private FenraviaTheme currentTheme;

    private List<NavigationRoute> currentRoutes;
    private NavigationRoute currentRoute;

    /**
     * The route category is remembered from the last non-null current route and stays unchanged
     * when the route is cleared.
     */
    private PointOfInterest selectedRouteSource;
    private String previousSelectedRouteCategory;

    private IWeatherStation currentWeatherStation;
    private NavigationService navigationService;
    private GpsService gpsService;
    private Intent navigationServiceIntent;
    private DefaultRangeUpdater rangeUpdater;
    private PanoramaUpdater panoramaUpdater;
    private MovementDedector movementDedector;
    private GpsTracker gpsTracker;
    private UserLocationOnMapUpdater userLocationOnMapUpdater;

    private FenraviaMap map;
    private BitmapDrawable currentMapDrawable;
    private List<String> currentMapWayTypes = new ArrayList<>();
    /**
     * Cleared and refilled in place by updateNavigableLocations. Callers only ever get a read-only
     * view of it, so that view reflects later rebuilds.
     */
    private List<MapPoint> navigationalLocations = new ArrayList<>(); //die Liste aller navigationalLocations auf der Map
    private MapPoint currentUserLocation;
    /**
     * Null means there is no valid evaluated user position. A non-null value always goes together
     * with currentUserLocation through setCurrentUserLocationInformation.
     */
    private MapPointEvaluated currentUserLocationInformation = null;

    private MLocationListener locationListener;
    private FenraviaSensorEventListener sensorEventListener;
    private LocationManager locationManager;

    /**
     * ConcurrentHashMap rejects null values, which is why setDecoratingProperty removes a key
     * instead of storing null.
     */
    private Map<Object, Object> decoratingPropertyMap = new ConcurrentHashMap<>();
    private FenraviaBeaconManager beaconManager;
    /**
     * Maps command ids to activity classes for startActivityByID. Registering the same id again
     * replaces the earlier class.
     */
    private HashMap<String, Class<? extends Activity>> activityClasses = new HashMap<>();
    private Class<? extends Activity> homeActivityClass;
    private Class<? extends Activity> termsAndConditionsActivity;
    private IFenraviaConfiguration fenraviaConfiguration;
    private IPathProvider pathProvider;
    private IResourceProvider resourceProvider;
    private IModelProvider modelProvider;

    /**
     * Both are created together with the singleton and have no setter, so every caller shares
     * these exact objects.
     */
    private AppState appState = new AppState();
    private ConnectionManager connectionManager = new ConnectionManager();

    private IDataApiProvider dataApiProvider;
    private IPerformanceCalculatorStrategy performanceCalculator;

    private FenraviaPreferences preferences;

    private IWeatherProvider weatherProvider;

    private DownloadManager downloadManager;

    private IRoutesManager routesManager;
    private IRoutingStrategy routingStrategy;
    private IPermissionManager permissionManager;
    private ISkylineDetectionStrategy skylineDetectionStrategy;
    private FenraviaUserNotificationManager fenraviaUserNotificationManager;
    private IQrHandler qrHandler;
    private IHeightMapStrategy heightMapStrategy;

    private FenraviaCameraManager cameraManager;

    private Class<? extends Activity> userNotificationHandlerActivityClass;
    private Class<? extends IUserBackendProxy> userBackendProxyClass;
    private String[] userBackendProxyClassParams;

    private String websiteURL;
    private GoogleAnalyticsManager googleAnalyticysManager;

    private MediaPlayer mediaPlayer;
    private Typeface font;
    private String imageUrl;

    /**
     * Private so that instance() is the only way to get an AppContext.
     */
    private AppContext() {
    }

    /**
     * Synchronized, so two threads making the first call at the same time still end up with the
     * same instance.
     */
    public static synchronized AppContext instance() {
        if (_instance == null) {
            _instance = new AppContext();
        }
        return _instance;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Notifications are registered before the customer is set, because setting the customer loads
     * the model and starts downloads whose events must reach notify. Commands are loaded with the
     * configuration before that happens. A new Customer is always a different object from the
     * current one, so setCurrentCustomer always runs initAfterCustomerChanged here.
     */
    public void init() {
        long timeStamp = System.currentTimeMillis();

        navigationalLocations = new ArrayList<>();

        registerNotifications();
        Customer customer = new Customer();
        CommandService.defaultService().loadCommandsByReflectionAndApplyConfiguration(ReflectionService.dexFile, getFenraviaConfiguration());
        setCurrentCustomer(customer);

        FenraviaLog.d("init: %d", (System.currentTimeMillis() - timeStamp));
    }

    /**
     * Runs on every customer change. A download status of INPROGRESS is reset to UNDEFINED before
     * the model is reloaded, and any other status is kept. The download manager and connectivity
     * run only when there is a customer and the configuration asks for backend data; otherwise
     * both are stopped. The network observer and the native libraries are started in either case.
     */
    private void initAfterCustomerChanged() {
        long timeStamp = System.currentTimeMillis();

        if (getAppState().getDownloadStatus() == DataDownloader.DownloadStatus.INPROGRESS) {
            getAppState().setDownloadStatus(DataDownloader.DownloadStatus.UNDEFINED);
        }
        loadModel();
        if (getCurrentCustomer() != null && getFenraviaConfiguration().needsBackendData()) {
            getDownloadManager().start();
            connectionManager.startConnectivity();
        } else {
            connectionManager.stopConnectivity();
            getDownloadManager().stop();
        }

        getNetworkConnectionObserver().start();
        loadNativeLibraries();

        FenraviaLog.d("initAfterCustomerChanged: t = %d", (System.currentTimeMillis() - timeStamp));
    }

    /**
     * Static lookup that returns defaultValue when the key is absent or the stored value is not of
     * clazz, and logs the ClassCastException in that case. For example, a stored Boolean true read
     * with Boolean.class gives true, while a stored String read with Boolean.class gives the
     * default.
     */
    public static <T> T getDecoratingProperty(AppContext context, Object key, T defaultValue, Class<T> clazz) {
        Object property = context.decoratingPropertyMap.get(key);
        if (property != null) {
            try {
                T result = clazz.cast(property);
                if (result != null) {
                    defaultValue = result;
                }
            } catch (Throwable tr) {
                FenraviaLog.e(tr, "");
            }
        }
        return defaultValue;
    }

    /**
     * Does nothing for a null context or a null or empty key. The event fires only when the value
     * differs from the stored one by equals, so storing an equal value again is silent. A null
     * value removes the key. If the key was absent, a null value still goes through remove and
     * fires the event.
     */
    public static void setDecoratingProperty(AppContext context, Object key, Object value) {
        if (context == null || key == null || key.equals("")) {
            return;
        }
        Object existingValue = context.decoratingPropertyMap.get(key);
        if (existingValue == null || !existingValue.equals(value)) {
            if (value == null) {
                context.decoratingPropertyMap.remove(key);
            } else {
                context.decoratingPropertyMap.put(key, value);
            }
            context.fireEvent(decoratingPropertyChangedEvent, key);
        }
    }

    /**
     * Created on first use from the Android application context, and the build time is logged.
     * setFenraviaConfiguration can replace it, but only getters called afterwards see the new
     * object.
     */
    public IFenraviaConfiguration getFenraviaConfiguration() {

        if (fenraviaConfiguration == null) {
            long timestamp = System.currentTimeMillis();
            fenraviaConfiguration = new DefaultFenraviaConfiguration(getAndroidContext());
            FenraviaLog.d("getFenraviaConfiguration: t = %d", (System.currentTimeMillis() - timestamp));
        }
        return fenraviaConfiguration;
    }

    public void setFenraviaConfiguration(IFenraviaConfiguration fenraviaConfiguration) {
        this.fenraviaConfiguration = fenraviaConfiguration;
    }

    /**
     * Like the other lazy getters here, this builds a default only while the field is null. An
     * object passed to the setter is used from then on.
     */
    public IResourceProvider getResourceProvider() {
        if (resourceProvider == null) {
            resourceProvider = new DefaultResourceProvider(getAndroidContext());
        }
        return resourceProvider;
    }

    public void setResourceProvider(IResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * The default path provider is rooted in the app's internal files directory and uses a fixed
     * base address and language.
     */
    public IPathProvider getPathProvider() {
        if (pathProvider == null) {
            pathProvider = new DefaultPathProvider("https://data.example", "de", getInternalFilesRoot());
        }
        return pathProvider;
    }

    public void setPathProvider(IPathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    /**
     * Falls back to an EmptyDataApiProvider when none has been set.
     */
    public IDataApiProvider getDataApiProvider() {
        if (dataApiProvider == null) {
            dataApiProvider = new EmptyDataApiProvider();
        }
        return dataApiProvider;
    }

    public void setDataApiProvider(IDataApiProvider dataApiProvider) {
        this.dataApiProvider = dataApiProvider;
    }

    public IModelProvider getModelProvider() {
        if (modelProvider == null) {
            modelProvider = new ModelLoader();
        }
        return modelProvider;
    }

    public void setModelProvider(IModelProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    /**
     * Built once with whatever customer is current at the first call. A later customer change
     * reuses this same manager, and initAfterCustomerChanged only starts or stops it.
     */
    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(getCurrentCustomer(), getFenraviaConfiguration(), getPathProvider());
        }
        return downloadManager;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public ISkylineDetectionStrategy getSkylineDetectionStrategy() {
        if (skylineDetectionStrategy == null) {
            skylineDetectionStrategy = new DefaultSkylineDetectionStrategy();
        }
        return skylineDetectionStrategy;
    }

    public void setSkylineDetectionStrategy(ISkylineDetectionStrategy skylineDetectionStrategy) {
        this.skylineDetectionStrategy = skylineDetectionStrategy;
    }

    /**
     * Has no default and returns null until a manager is set. getBeaconManager and
     * getWeatherProvider behave the same way.
     */
    public FenraviaUserNotificationManager getFenraviaUserNotificationManager() {
        return fenraviaUserNotificationManager;
    }

    public void setFenraviaUserNotificationManager(FenraviaUserNotificationManager fenraviaUserNotificationManager) {
        this.fenraviaUserNotificationManager = fenraviaUserNotificationManager;
    }

    public void setHeightMapStrategy(IHeightMapStrategy heightMapStrategy) {
        this.heightMapStrategy = heightMapStrategy;
    }

    public IHeightMapStrategy getHeightMapStrategy() {
        if (heightMapStrategy == null) {
            heightMapStrategy = new DefaultHeightMapStrategy();
        }
        return heightMapStrategy;
    }

    public void setQrHandler(IQrHandler qrHandler) {
        this.qrHandler = qrHandler;
    }

    public IQrHandler getQrHandler() {
        if (qrHandler == null) {
            qrHandler = new EmptyQrHandler();
        }
        return qrHandler;
    }

    /**
     * The default strategy is built from the configuration as it is at the first call.
     */
    public IRoutingStrategy getRoutingStrategy() {
        if (routingStrategy == null) {
            routingStrategy = new DefaultRoutingStrategy(getFenraviaConfiguration());
        }
        return routingStrategy;
    }

    public void setRoutingStrategy(IRoutingStrategy routingStrategy) {
        this.routingStrategy = routingStrategy;
    }

    public void setNetworkConnectionObserver(INetworkConnectionObserver networkConnectionObserver) {
        this.networkConnectionObserver = networkConnectionObserver;
    }

    public INetworkConnectionObserver getNetworkConnectionObserver() {
        if (networkConnectionObserver == null) {
            networkConnectionObserver = new DefaultNetworkConnectionObserver();
        }
        return networkConnectionObserver;
    }

    /**
     * Returns the text alignment from the resource provider, or "left" when the resource has no
     * such value.
     */
    public String getLanguageSpecificTextAlignment() {
        return getResourceProvider().getStringR("languageSpecificTextAlignment", "left");
    }

    public Customer getCurrentCustomer() {
        return currentCustomer;
    }

    /**
     * A null customer throws InvalidParameterException, and passing the current customer object
     * again does nothing. On a real change, the model load and download setup finish before
     * currentCustomerChangedEvent fires, so listeners already see the new model.
     */
    private void setCurrentCustomer(Customer currentCustomer) {
        long timestamp = System.currentTimeMillis();
        if (currentCustomer == null) {
            throw new InvalidParameterException("currentCustomer");
        }
        if (this.currentCustomer != currentCustomer) {
            this.currentCustomer = currentCustomer;
            initAfterCustomerChanged();
            fireEvent(AppContext.currentCustomerChangedEvent, currentCustomer);
            FenraviaLog.d("setCurrentCustomer: t = %d", (System.currentTimeMillis() - timestamp));
        }
    }

    public PointOfInterest getCurrentPointOfInterest() {
        return currentPointOfInterest;
    }

    /**
     * Any playing audio is stopped when the selection changes, after listeners have been notified.
     */
    public void setCurrentPointOfInterest(PointOfInterest currentPointOfInterest) {
        if (this.currentPointOfInterest != currentPointOfInterest) {
            this.currentPointOfInterest = currentPointOfInterest;
            fireEvent(AppContext.currentPointOfInterestChangedEvent, currentPointOfInterest);

            stopAudio();
        }
    }

    public PanoramaPoint getCurrentPanoramaPoint() {
        return currentPanoramaPoint;
    }

    /**
     * After the event, the panorama name is stored in the preferences and the preferences are
     * written to file. A null point stores an empty name.
     */
    public void setCurrentPanoramaPoint(PanoramaPoint currentPanoramaPoint) {
        if (this.currentPanoramaPoint != currentPanoramaPoint) {
            if (currentPanoramaPoint != null) {
                FenraviaLog.d("currentPanoramaPointChangedEvent: %s", currentPanoramaPoint.getName());
            } else {
                FenraviaLog.d("currentPanoramaPointChangedEvent: null");
            }
            this.currentPanoramaPoint = currentPanoramaPoint;
            fireEvent(AppContext.currentPanoramaPointChangedEvent, currentPanoramaPoint);

            String panormaName = "";
            if (this.currentPanoramaPoint != null) {
                panormaName = this.currentPanoramaPoint.getName();
            }
            AppContext.instance().getPreferences().setPanoramaName(panormaName);
            AppContext.instance().savePreferences();
        }
    }

    public FenraviaTheme getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(FenraviaTheme currentTheme) {
        if (this.currentTheme != currentTheme) {
            this.currentTheme = currentTheme;
            fireEvent(AppContext.currentThemeChangedEvent, this.currentTheme);
        }
    }

    public TourTip getCurrentTourTip() {
        return currentTourTip;
    }

    /**
     * Finds the current tip by identity in the model's list. It returns -1 when there is no
     * current tip or no list. For tips [a, b, c] with b current, it returns 1. A current tip that
     * is not in the list gives the list size, here 3. A current customer must exist.
     */
    public int getCurrentTourTipPosition() {
        int pos = -1;
        List<TourTip> tourTips = getCurrentCustomer().getModel().getTourTips();
        if (currentTourTip != null && tourTips != null) {
            pos = 0;
            for (TourTip tip : tourTips) {
                if (tip == currentTourTip) {
                    return pos;
                }
                pos++;
            }
        }

        return pos;
    }

    public void setCurrentTourTip(TourTip currentTourTip) {
        if (this.currentTourTip != currentTourTip) {
            this.currentTourTip = currentTourTip;
            fireEvent(AppContext.currentTourTipChangedEvent, currentTourTip);
        }
    }

    public void setCurrentTourTipPoi(TourTipPoi currentTourTipPoi) {
        if (this.currentTourTipPoi != currentTourTipPoi) {
            this.currentTourTipPoi = currentTourTipPoi;
            fireEvent(AppContext.currentTourTipPoiChangedEvent, currentTourTipPoi);
        }
    }

    public TourTipPoi getCurrentTourTipPoi() {
        return currentTourTipPoi;
    }

    public IEventItem getCurrentEventItem() {
        return this.currentEventItem;
    }

    /**
     * Unlike the other selection setters, this one fires no event and stores the value even when
     * it is unchanged.
     */
    public void setCurrentEventItem(IEventItem eventItem) {
        this.currentEventItem = eventItem;
    }

    public IWeatherStation getCurrentWeatherStation() {
        return currentWeatherStation;
    }

    public void setCurrentWeatherStation(IWeatherStation currentWeatherStation) {
        this.currentWeatherStation = currentWeatherStation;
    }

    public NavigationService getNavigationService() {
        if (navigationService == null) {
            navigationService = new NavigationService();
        }
        return navigationService;
    }

    public void setNavigationService(NavigationService navigationService) {
        this.navigationService = navigationService;
    }

    /**
     * Does nothing without a current activity. Otherwise the service is started through that
     * activity with the cached intent, but only if isServiceRunning does not already list it.
     */
    public void startNavigationServiceAndroid() {
        FenraviaLog.i("start navigation service", "");

        if (AppContext.instance().getCurrentActivity() != null) {
            if (!isServiceRunning(NavigationServiceAndroid.class)) {
                //default behavior.. start if service is not running
                AppContext.instance().getCurrentActivity().startService(getNavigationServiceIntent());
            }
        }
    }

    /**
     * The mirror of startNavigationServiceAndroid: it stops the service only when there is a
     * current activity and the service is listed as running.
     */
    public void stopNavigationServiceAndroid() {
        FenraviaLog.i("stopService navigation service", "");
        if (AppContext.instance().getCurrentActivity() != null) {
            if (isServiceRunning(NavigationServiceAndroid.class)) {
                AppContext.instance().getCurrentActivity().stopService(getNavigationServiceIntent());
            }
        }
    }

    /**
     * The intent is built once against the application context and reused for both starting and
     * stopping, so both calls address the same service component.
     */
    public Intent getNavigationServiceIntent() {
        if (navigationServiceIntent == null) {
            navigationServiceIntent = new Intent(AppContext.instance().getAndroidContext(), NavigationServiceAndroid.class);
        }
        return navigationServiceIntent;
    }

    public GpsService getGpsService() {
        if (gpsService == null) {
            gpsService = new GpsService();
        }
        return gpsService;
    }

    public void setGpsService(GpsService gpsService) {
        this.gpsService = gpsService;
    }

    /**
     * Compares the class name with every entry in ActivityManager's running-services list. It
     * returns false when no Android context is available.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        boolean running = false;

        if (AppContext.instance().getAndroidContext() != null) {
            ActivityManager manager = (ActivityManager) AppContext.instance().getAndroidContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    running = true;
                    break;
                }
            }
        }
        return running;
    }

    public PointOfInterest getSelectedRouteSource() {
        return selectedRouteSource;
    }

    public void setSelectedRouteSource(PointOfInterest selectedRouteSource) {
        if (this.selectedRouteSource != selectedRouteSource) {
            this.selectedRouteSource = selectedRouteSource;
            NotificationCenter.defaultCenter().postNotification(this, selectedRouteSourceChangedEvent, this.selectedRouteSource);
        }
    }

    public String getPreviousSelectedRouteCategory() {
        return previousSelectedRouteCategory;
    }

    public FenraviaCameraManager getCameraManager() {
        if (cameraManager == null) {
            cameraManager = new FenraviaCameraManager();
        }
        return cameraManager;
    }

    public NavigationRoute getCurrentRoute() {
        return currentRoute;
    }

    /**
     * The route's highest category is saved before the event fires, so listeners that call
     * getPreviousSelectedRouteCategory already get the new value.
     */
    public void setCurrentRoute(NavigationRoute currentRoute) {
        if (this.currentRoute != currentRoute) {
            this.currentRoute = currentRoute;
            if (this.currentRoute != null) {
                // Save currently selected route category if existing
                previousSelectedRouteCategory = this.currentRoute.getHighestCategory();
            }
            fireEvent(AppContext.currentRouteChangedEvent, this.currentRoute);
        }
    }

    public List<NavigationRoute> getCurrentRoutes() {
        return this.currentRoutes;
    }

    /**
     * Lists are compared by reference, so passing the same list again after changing its contents
     * fires no event.
     */
    public void setCurrentRoutes(List<NavigationRoute> routes) {
        if (this.currentRoutes != routes) {
            this.currentRoutes = routes;
            fireEvent(AppContext.currentRoutesChangedEvent, this.currentRoutes);
        }
    }

    public void setCameraManager(FenraviaCameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Release builds hash the device's ANDROID_ID joined with the configured public key, which
     * gives the same ident for the same device and key on every run. All other build types return
     * one fixed ident.
     */
    public String getUserIdent() {
        String userIdent;
        //prod release
        if (AppContext.instance().getAppState().getAppBuildType() == AppBuildType.RELEASE) {
            String android_id = Settings.Secure.getString(AppContext.instance().getAndroidContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String publicKey = AppContext.instance().getFenraviaConfiguration().getPublicKey();

            userIdent = MD5Encrypter.md5(android_id + publicKey);
        }
        //test release
        else {
            userIdent = "demo_test_android";
        }

        return userIdent;
    }

    public GpsTracker getGpsTracker() {
        if (gpsTracker == null) {
            gpsTracker = new GpsTracker();
        }
        return gpsTracker;
    }

    public FenraviaBeaconManager getBeaconManager() {
        return beaconManager;
    }

    public void setBeaconManager(FenraviaBeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    /**
     * Falls back to DefaultNotificationHandlerActivity when no class has been set.
     */
    public Class<? extends Activity> getUserNotificationHandlerActivityClass() {
        return userNotificationHandlerActivityClass == null ? DefaultNotificationHandlerActivity.class : userNotificationHandlerActivityClass;
    }

    public void setUserNotificationHandlerActivityClass(Class<? extends Activity> userNotificationHandlerActivityClass) {
        this.userNotificationHandlerActivityClass = userNotificationHandlerActivityClass;
    }

    /**
     * Creates a new proxy on every call through the class's no-argument constructor. An
     * NtbUserBackendProxy also receives the stored parameter array. It returns null when no class
     * is set or the instance cannot be created; both failures are logged.
     */
    public IUserBackendProxy getUserBackendProxyInstance() {
        if (userBackendProxyClass != null) {
            try {
                IUserBackendProxy proxy = userBackendProxyClass.newInstance();
                if (proxy instanceof NtbUserBackendProxy) {
                    ((NtbUserBackendProxy)proxy).setParams(this.userBackendProxyClassParams);
                }
                return proxy;
            } catch (InstantiationException e) {
                FenraviaLog.e(e, "", "");
            } catch (IllegalAccessException e) {
                FenraviaLog.e(e, "", "");
            }
        }
        return null;

    }

    public void setUserBackendProxyClass(Class<? extends IUserBackendProxy> userBackendProxyClass) {
        this.userBackendProxyClass = userBackendProxyClass;
    }

    public void setUserBackendProxyClassParams(String[] userBackendProxyClassParams) {
        this.userBackendProxyClassParams = userBackendProxyClassParams;
    }

    public void setGpsTracker(GpsTracker gpsTracker) {
        this.gpsTracker = gpsTracker;
    }

    public IPerformanceCalculatorStrategy performanceCalculator() {
        if (performanceCalculator == null) {
            performanceCalculator = new DefaultPerformanceCalculatorStrategy();
        }
        return performanceCalculator;
    }

    public IRoutesManager getRoutesManager() {
        if (routesManager == null) {
            routesManager = new DefaultRoutesManager();
        }
        return routesManager;
    }

    public IPermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new DefaultPermissionManager();
        }
        return permissionManager;
    }

    public IWeatherProvider getWeatherProvider() {
        return weatherProvider;
    }

    public void setWeatherProvider(IWeatherProvider weatherProvider) {
        this.weatherProvider = weatherProvider;
    }

    public AppMaster getAppMaster() {
        if (appMaster == null) {
            appMaster = new AppMaster();
        }
        return appMaster;
    }

    public void setAppMaster(AppMaster appMaster) {
        this.appMaster = appMaster;

    }

    /**
     * Delegates to FenraviaApplication, so everything built from getAndroidContext uses the
     * application context rather than an activity.
     */
    public Context getAndroidContext() {
        return FenraviaApplication.getAppContext();
    }

    private String getInternalFilesRoot() {
        File root = getAndroidContext().getFilesDir();
        return root.getAbsolutePath();
    }

    /**
     * Reports any phone type other than PHONE_TYPE_NONE as having telephone service.
     */
    public boolean hasDeviceTelefonService() {
        TelephonyManager tm = (TelephonyManager) getAndroidContext().getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Uses DCIM/Camera on external storage when it exists and otherwise the DCIM directory itself,
     * creating that directory when it is missing.
     */
    public File getPhotoFolder() {
        final String DCIM_CAMERA_PATH = "/DCIM/Camera/";
        File folder = new File(Environment.getExternalStorageDirectory(), DCIM_CAMERA_PATH);
        if (!folder.exists()) {
            folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;

    }

    /**
     * Does nothing for a null customer. Otherwise the customer gets a fresh empty Model before
     * loading, so the provider always fills a new object and never one left over from an earlier
     * load. The validator uses the singleton's configuration and the closest-segment range
     * preference. In DEBUG builds the load time and every validation error are logged.
     */
    private static void loadModelStatic(Customer customer, IModelProvider modelProvider,
                                        IFenraviaConfiguration fenraviaConfiguration, IPathProvider pathProvider,
                                        IDataApiProvider dataApiProvider) {
        if (customer != null) {
            long t = System.currentTimeMillis();
            customer.setModel(new Model());

            AppContext appContext = AppContext.instance();
            ModelValidatorOptions options = new ModelValidatorOptions(appContext.getFenraviaConfiguration(),
                    appContext.getPreferences().getClosestSegmentRangeInMeter());
            ModelValidator modelValidator = new ModelValidator(options);
            modelProvider.loadModel(customer.getModel(), fenraviaConfiguration, pathProvider, modelValidator, dataApiProvider);
            if (AppContext.instance().getAppState().getAppBuildType() == AppBuildType.DEBUG) {
                FenraviaLog.d("Time to load model: %d [ms]", (System.currentTimeMillis() - t));
                // Show Model Validation Results
                for (String validationError : modelValidator.getValidationErrors()) {
                    FenraviaLog.w(validationError);
                }
            }
        }

    }

    /**
     * Loads the current customer's model with whatever providers the getters return at this
     * moment, creating defaults for any that are still unset.
     */
    public void loadModel() {
        loadModelStatic(getCurrentCustomer(), getModelProvider(), getFenraviaConfiguration(),
                getPathProvider(), getDataApiProvider());
    }

    /**
     * The two libraries are loaded in independent try blocks, so a failure in one does not stop
     * the other. AppState records each outcome.
     */
    private void loadNativeLibraries() {
        //Fenravia core
        long time = System.currentTimeMillis();
        try {
            System.loadLibrary("fenravia");
            AppContext.instance().getAppState().setLoadNativeLibrary(true);
            FenraviaLog.i("time to load native fenravia Library: t = %d", System.currentTimeMillis() - time);
        } catch (UnsatisfiedLinkError eUle) {
            FenraviaLog.e(eUle, "LOAD LIBRARY FAILED!!!!", "");
            AppContext.instance().getAppState().setLoadNativeLibrary(false);
        }

        //Skyline
        time = System.currentTimeMillis();
        // The shared runtime is loaded before SkylineDetection. If either load fails, the skyline
        // flag is false, even when the first one succeeded.
        try {

            System.loadLibrary("stlport_shared");
            System.loadLibrary("SkylineDetection");

            AppContext.instance().getAppState().setLoadNativeSkylineDetectionLibrary(true);
            FenraviaLog.i("time to load native Skyline Library: t = %d", System.currentTimeMillis() - time);
        } catch (UnsatisfiedLinkError eUle) {
            FenraviaLog.e(eUle, "LOAD Skyline LIBRARY FAILED!!!!", "");
            AppContext.instance().getAppState().setLoadNativeSkylineDetectionLibrary(false);
        }
    }

    /**
     * A forwarded notification carries NotificationArgs as its info, so the inner id and argument
     * are used for matching. Every exception is caught and logged, so a failing branch never
     * reaches NotificationCenter.
     */
    @Override
    public void notify(FenraviaNotification notification) {
        try {
            // Unwrap forwarded notifications
            String notifyId = notification.getId();
            Object info = notification.getInfo();
            if (info instanceof NotificationArgs) {
                NotificationArgs args = (NotificationArgs) info;
                notifyId = args.getId();
                info = args.getArg();
            }

            // Records the app version and time of the download and schedules the next backend
            // check at now plus the configured interval; an interval of 3600000 ms puts it one
            // hour ahead. The model is then reloaded for the customer of the DataDownloader that
            // sent the notification, and POI thumbnails are rebuilt.
            if (notifyId.equals(DataDownloader.downloadSucceededEvent)) {
                appState.setDownloadStatus(DataDownloader.DownloadStatus.SUCCEEDED);
                AppContext.instance().getPreferences().setDownloadAppVersionNumber(appState.getVersionNumber());
                AppContext.instance().getPreferences().setLastSuccessfulDownloadTimestamp(System.currentTimeMillis());
                long backendUpdateCheckIntervaltime = AppContext.instance().getFenraviaConfiguration().getBackendUpdateCheckIntervalTime();
                long timeStampNextUpdateCheck = System.currentTimeMillis() + backendUpdateCheckIntervaltime;
                AppContext.instance().getPreferences().setNextBackendUpdateCheckTimestamp(timeStampNextUpdateCheck);
                AppContext.instance().savePreferences();

                loadModelStatic(((DataDownloader) notification.getSender()).getCustomer(), getModelProvider(),
                        getFenraviaConfiguration(), getPathProvider(),getDataApiProvider());
                FenraviaThumnailManager.instance().createPoiThumbnails();
                getAppState().setIsDataUpdateAvailable(false);

            } else if (notifyId.equals(DataDownloader.downloadStartetEvent)) {
                getAppState().setDownloadStatus(DataDownloader.DownloadStatus.INPROGRESS);
                getAppState().setModelStatus(ModelLoader.ModelStatus.UNDEFINED);
            } else if (notifyId.equals(DataDownloader.downloadFailedEvent)) {
                getAppState().setDownloadStatus(DataDownloader.DownloadStatus.FAILED);
                getAppState().setIsDataUpdateAvailable(false);
            } else if (notifyId.equals("modelLoadStartetEvent")) {
                appState.setModelStatus(ModelLoader.ModelStatus.INPROGRESS);
            } else if (notifyId.equals("modelLoadSucceededEvent")) {
                if (AppContext.instance().getCurrentMap() == null && AppContext.instance().getCurrentCustomer().getModel().getMaps().size() > 0) {
                    AppContext.instance().setCurrentMap(AppContext.instance().getCurrentCustomer().getModel().getMaps().get(0));
                }
                appState.setModelStatus(ModelLoader.ModelStatus.SUCCEEDED);
            } else if (notifyId.equals("modelLoadFailedEvent")) {
                appState.setModelStatus(ModelLoader.ModelStatus.FAILED);
            } else if (notifyId.equals(AppState.gpsStatusChangedEvent)) {
                AppContext.instance().getAppMaster().onGPSStatusChanged();
            } else {
                //Hack
                if (info instanceof NotificationArgs) {
                    NotificationArgs args = (NotificationArgs) info;
                    notifyId = args.getId();
                    info = args.getArg();
                }
                // An added map always becomes the current map. After a removal, the first
                // remaining map is chosen, or none if the model has no maps left.
                if (notifyId.equals(Model.mapAddedToModelEvent)) {
                    if (info instanceof FenraviaMap) {
                        FenraviaMap addedMap = (FenraviaMap) info;
                        AppContext.instance().setCurrentMap(addedMap);
                    }
                } else if (notifyId.equals(Model.mapRemovedFromModelEvent)) {
                    evaluateAndSetCurrentMap();
                }
            }
        } catch (Throwable t) {
            FenraviaLog.e(t, "");
        }
    }

    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    /**
     * All earlier registrations of this object are removed first, so calling init again does not
     * subscribe it twice.
     */
    private void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadSucceededEvent, this);
        NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadFailedEvent, this);
        NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadProgressChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadStartetEvent, this);
        NotificationCenter.defaultCenter().addObserver("modelLoadStartetEvent", this);
        NotificationCenter.defaultCenter().addObserver("modelLoadSucceededEvent", this);
        NotificationCenter.defaultCenter().addObserver("modelLoadFailedEvent", this);
        NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver(Model.mapAddedToModelEvent, this);
        NotificationCenter.defaultCenter().addObserver(Model.mapRemovedFromModelEvent, this);
    }

    /**
     * Posts the specific event first and then the same change wrapped under
     * appContextChangedEvent.
     */
    private void fireEvent(String eventID, Object info) {
        NotificationCenter.defaultCenter().postNotification(this, eventID, info);
        NotificationCenter.defaultCenter().postNotification(this, appContextChangedEvent, new NotificationArgs(eventID, info));
    }

    public void onCreateActivity(Activity activity) {
        setCurrentActivity(activity);
        AppContext.instance().getAppMaster().manageActivityCreate(activity);
    }

    /**
     * The resumed activity becomes current before AppMaster handles it, and the application's
     * activity-transition timer is stopped.
     */
    public void onResumeActivity(Activity activity) {
        setCurrentActivity(activity);
        AppContext.instance().getAppMaster().manageActivityResume(activity);

        //stop resumed timer
        if (activity.getApplication() instanceof FenraviaApplication) {
            FenraviaApplication fenraviaApplication = (FenraviaApplication) activity.getApplication();
            fenraviaApplication.stopActivityTransitionTimer();
        }
    }

    /**
     * Clears the current activity only if it is the one being paused, so a callback that arrives
     * late from an older activity does not unregister a newer one. The transition timer then
     * starts, and the next activity's onResume stops it.
     */
    public void onPauseActivity(Activity activity) {
        if (currentActivity != null && currentActivity.equals(activity)) {
            setCurrentActivity(null);
        }
        AppContext.instance().getAppMaster().manageActivityPause(activity);

        //start resumed timer
        if (activity.getApplication() instanceof FenraviaApplication) {
            FenraviaApplication fenraviaApplication = (FenraviaApplication) activity.getApplication();
            fenraviaApplication.startActivityTransitionTimer();
        }
    }

    /**
     * Closing the configuration screen writes the preferences to file.
     */
    public void onDestroyActivity(Activity activity) {
        if (currentActivity != null && currentActivity.equals(activity)) {
            setCurrentActivity(null);
        }
        if (activity instanceof ConfigurationActivity) {
            AppContext.instance().savePreferences();
        }
        AppContext.instance().getAppMaster().manageActivityDestroy(activity);
    }

    /**
     * Every change of activity, including the change to null on pause, stops any playing audio.
     */
    private void setCurrentActivity(Activity currentActivity) {
        if (this.currentActivity != currentActivity) {
            this.currentActivity = currentActivity;
            fireEvent(AppContext.currentActivityChangedEvent, this.currentActivity);
            stopAudio();
        }
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean hasCurrentActivity() {
        return this.currentActivity != null;
    }

    public void finishCurrentActivity() {
        if (AppContext.instance().getCurrentActivity() != null) {
            AppContext.instance().getCurrentActivity().finish();
        }
    }

    /**
     * Does nothing when there is no current activity; otherwise it starts the class from that
     * activity with a plain intent.
     */
    public void startActivityByClass(Class<? extends Activity> activityClass) throws InvalidObjectException {
        Activity currentActivity = AppContext.instance().getCurrentActivity();
        if (currentActivity == null) {
            // TODO handle error
        } else {
            Intent intent = new Intent(currentActivity, activityClass);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Like the plain overload, but the intent also carries the boolean extra
     * "needsToShowStartupVideo".
     */
    public void startActivityByClass(Class<? extends Activity> activityClass, boolean needsToShowStartupVideo) throws InvalidObjectException {
        Activity currentActivity = AppContext.instance().getCurrentActivity();
        if (currentActivity == null) {
            // TODO handle error
        } else {
            Intent intent = new Intent(currentActivity, activityClass);
            intent.putExtra("needsToShowStartupVideo", needsToShowStartupVideo);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * Without a current activity nothing happens, not even the lookup. An id with no registered
     * class throws InvalidObjectException.
     */
    public void startActivityByID(String activityID) throws InvalidObjectException {
        Activity currentActivity = AppContext.instance().getCurrentActivity();
        if (currentActivity == null) {
            // TODO handle error
        } else {
            Class<? extends Activity> activityClass = AppContext.instance().getActivityClass(activityID);
            if (activityClass == null) {
                throw new InvalidObjectException("activity class for " + activityID + " must be registerd and can not be null!");
            }
            startActivityByClass(activityClass);
        }
    }

    public void registerActivityClass(String commandID, Class<? extends Activity> activityClass) {
        activityClasses.put(commandID, activityClass);
    }

    /**
     * Returns null for ids that were never registered.
     */
    public Class<? extends Activity> getActivityClass(String commandID) {
        return activityClasses.containsKey(commandID) ? activityClasses.get(commandID) : null;
    }

    public Class<? extends Activity> getHomeActivityClass() {
        return homeActivityClass;
    }

    public void setHomeActivityClass(Class<? extends Activity> homeActivityClass) {
        this.homeActivityClass = homeActivityClass;
    }

    public void startHomeActivity() throws InvalidObjectException {
        returnToSpecificActivity(getHomeActivityClass());
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing instance of
     * the target in the task, so this goes back to that screen instead of stacking a new copy.
     */
    public void returnToSpecificActivity(Class<? extends Activity> activityToReturn) {
        Activity currentActivity = AppContext.instance().getCurrentActivity();
        if (currentActivity == null) {
            //TODO: handle case, create new Task etc.
        } else {

            Intent i = new Intent(currentActivity, activityToReturn);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentActivity.startActivity(i);
        }
    }

    public Class<? extends Activity> getTermsAndConditionsActivity() {
        return this.termsAndConditionsActivity;
    }

    public void setTermsAndConditionsActivity(Class<? extends Activity> activityClass) {
        this.termsAndConditionsActivity = activityClass;
    }

    /**
     * Logs a warning and starts nothing when no terms activity has been set. Otherwise it starts
     * that activity with the same clear-top behaviour as returnToSpecificActivity.
     */
    public void startTermsAndConditionsActivity() throws InvalidObjectException {
        Activity currentActivity = AppContext.instance().getCurrentActivity();
        if (currentActivity == null) {
            //TODO: handle case, create new Task etc.
        } else {
            if (termsAndConditionsActivity == null) {
                FenraviaLog.w("set termsAndCondition Activity in ModulApplication!", "");
            } else {
                Intent i = new Intent(currentActivity, getTermsAndConditionsActivity());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActivity.startActivity(i);
            }
        }
    }

    public PanoramaUpdater getPanoramaUpdater() {
        if (panoramaUpdater == null) {
            panoramaUpdater = new PanoramaUpdater();
        }
        return panoramaUpdater;
    }

    public void setPanoramaUpdater(PanoramaUpdater panoramaUpdater) {
        this.panoramaUpdater = panoramaUpdater;
    }

    public DefaultRangeUpdater getRangeUpdater() {
        if (rangeUpdater == null) {
            rangeUpdater = new DefaultRangeUpdater();
        }
        return rangeUpdater;
    }

    public void setRangeUpdater(DefaultRangeUpdater rangeUpdater) {
        this.rangeUpdater = rangeUpdater;
    }

    public MovementDedector getMovementDedector() {
        if (movementDedector == null) {
            movementDedector = new MovementDedector();
        }
        return movementDedector;
    }

    public void setMovementDedector(MovementDedector movementDedector) {
        this.movementDedector = movementDedector;
    }

    public UserLocationOnMapUpdater getUserLocationOnMapUpdater() {
        if (userLocationOnMapUpdater == null) {
            userLocationOnMapUpdater = new UserLocationOnMapUpdater();
        }
        return userLocationOnMapUpdater;
    }

    public void setUserLocationOnMapUpdater(UserLocationOnMapUpdater userLocationUpdater) {
        this.userLocationOnMapUpdater = userLocationUpdater;
    }

    /**
     * Reads the decorating property "navigationServiceRunningPropertyName" and treats a missing
     * value as false.
     */
    public Boolean isNavigationActive() {
        return getDecoratingProperty(_instance, "navigationServiceRunningPropertyName", false, Boolean.class);
    }

    public void setGoogleAnalyticysManager(GoogleAnalyticsManager googleAnalyticysManager){
        this.googleAnalyticysManager = googleAnalyticysManager;
    }

    /**
     * The toast is posted to the current activity's UI thread, so a current activity must exist
     * when this is called.
     */
    public void handleNotAvailableSystemActivity() {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.instance().getAndroidContext(), "Operation not aviable on your device", Toast.LENGTH_SHORT).show();
            }
        };
        AppContext.instance().getCurrentActivity().runOnUiThread(showToast);
    }


    /**
     * Native methods are bound by the JVM from the libraries loaded in loadNativeLibraries.
     * AppState's load flags show whether those libraries are available.
     */
    public native int RemoveColor(Bitmap cameraBmp, Bitmap overlayBmp, int color, float pi, float angleOffset, int width, int height, int[] pixels);

    public native boolean CalculateAngleOffset(Bitmap cameraBmp, double d, double e, double f, double[] startAngle, double[] stopAngle, int[] isPositive, int[] width, double pi);

    public native boolean CalculateAngleOffset(Bitmap cameraBmp, float d, float e, float f, int[] mirroredBottomIndex, float[] bottomLeftX, int[] mirroredTopIndex, float[] topRightX, float[] angle);

    /**
     * Builds a dialog on the current activity that names the number and has one Ok button. The
     * builder is not cancellable, but the created dialog is then made cancellable, so back also
     * closes it.
     */
    public void showDialogNoPhoneService(String phoneNumber) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.instance().getCurrentActivity());
        builder.setMessage(" Rufnummer " + phoneNumber + " kann nicht gewählt werden, keine Sim-Karte vorhanden.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog noPhoneServiceAlert = builder.create();
        noPhoneServiceAlert.setCancelable(true);
        noPhoneServiceAlert.show();
    }

    /**
     * Returns 0 by 0 when there is no current activity. From API level 13 it uses Display.getSize,
     * and below that the older width and height calls.
     */
    @SuppressLint("NewApi")
    public Point getDisplaySize() {

        Point size;
        if (AppContext.instance().getCurrentActivity() == null) {
            size = new Point(0, 0);
        } else if (Build.VERSION.SDK_INT >= 13) {
            Display display = AppContext.instance().getCurrentActivity().getWindowManager().getDefaultDisplay();
            size = new Point();
            display.getSize(size);
        } else {
            Display display = AppContext.instance().getCurrentActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth(); // deprecated
            int height = display.getHeight(); // deprecated

            size = new Point(width, height);
        }

        return size;
    }

    /**
     * Hides the keyboard through the window token of the focused view. It does nothing when there
     * is no activity or no focused view.
     */
    public void closeSoftKeyboard() {
        if (AppContext.instance().getCurrentActivity() != null) {
            View view = AppContext.instance().getCurrentActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) AppContext.instance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void openSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppContext.instance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(AppContext.instance().getCurrentActivity().getCurrentFocus(), 2);
    }

    public AppState getAppState() {
        return appState;
    }

    /**
     * The default listener is installed through setLocationListener, which also fetches the
     * LocationManager.
     */
    public MLocationListener getLocationListener() {
        if (locationListener == null) {
            setLocationListener(new MLocationListener());
        }
        return locationListener;
    }

    /**
     * On a change, the old listener's GPS is turned off and its updates are stopped before the new
     * listener replaces it. Passing the current listener again does nothing.
     */
    public void setLocationListener(MLocationListener locationListener) {
        if (this.locationListener != locationListener) {
            locationManager = (LocationManager) getAndroidContext().getSystemService(Context.LOCATION_SERVICE);

            if (this.locationListener != null) {
                this.locationListener.deactivateGPS();
                this.locationListener.stopLocationUpdate();
            }
            this.locationListener = locationListener;
        }
    }

    public FenraviaSensorEventListener getSensorEventListener() {
        if (sensorEventListener == null) {
            sensorEventListener = new FenraviaSensorEventListener();
        }
        return sensorEventListener;
    }

    /**
     * Any existing listener is stopped before the new one is stored.
     */
    public void setSensorEventListener(FenraviaSensorEventListener sensorEventListener) {
        if (this.sensorEventListener != null) {
            this.sensorEventListener.stop();
        }
        this.sensorEventListener = sensorEventListener;
    }

    /**
     * In the PAUSED state the existing player resumes and the path is ignored, so calling
     * playAudio("b") while "a" is paused continues "a". In every other state a null path or
     * missing file returns false. Otherwise the old player is released and a new one is created
     * for the file. When playback ends, the player calls stopAudio.
     */
    public boolean playAudio(String pathToAudioFile) {

        boolean didPlayAudio = false;

        AppContextMediaPlayerStatus appContextMediaPlayerStatus = appState.getAppContextMediaPlayerStatus();
        switch (appContextMediaPlayerStatus) {
            case PAUSED:
                didPlayAudio = playAudioFromPauseState();
                break;
            default: {
                if (pathToAudioFile == null) {
                    break;
                }
                File audio = new File(pathToAudioFile);
                if (audio.exists()) {
                    Uri audioUri = Uri.fromFile(audio);
                    if (audioUri != null) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        mediaPlayer = MediaPlayer.create(AppContext.instance().getAndroidContext(), audioUri);

                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    AppContext.instance().stopAudio();
                                }
                            });
                            mediaPlayer.start();

                            appState.setAppContextMediaPlayerStatus(AppContextMediaPlayerStatus.PLAYING);
                            didPlayAudio = true;
                        }
                    }
                }
                break;
            }

        }
        return didPlayAudio;
    }

    /**
     * Returns false when there is no player or the status is STOPPED. In any other state the
     * player is paused and the status becomes PAUSED.
     */
    public boolean pauseAudio() {
        boolean didPausePlayer;
        if (mediaPlayer == null || appState.getAppContextMediaPlayerStatus() == AppContextMediaPlayerStatus.STOPPED) {
            didPausePlayer = false;
        } else {
            mediaPlayer.pause();
            appState.setAppContextMediaPlayerStatus(AppContextMediaPlayerStatus.PAUSED);
            didPausePlayer = true;
        }
        return didPausePlayer;
    }

    /**
     * Resumes the player that pauseAudio paused. It returns false when no player exists.
     */
    private boolean playAudioFromPauseState() {
        boolean didResumeAudioFromPause;
        if (mediaPlayer == null) {
            didResumeAudioFromPause = false;
        } else {
            mediaPlayer.start();
            appState.setAppContextMediaPlayerStatus(AppContextMediaPlayerStatus.PLAYING);
            didResumeAudioFromPause = true;
        }
        return didResumeAudioFromPause;
    }

    /**
     * The status becomes STOPPED even when there is no player. The stopped player is kept until
     * the next playAudio releases it and creates a new one.
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        appState.setAppContextMediaPlayerStatus(AppContextMediaPlayerStatus.STOPPED);
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    /**
     * Stores the caller's list itself. The getter returns a read-only view of it, so later changes
     * to that list show through the view.
     */
    public void setCurrentMapWayTypes(List<String> curentWayTypes) {
        currentMapWayTypes = curentWayTypes;
    }

    public List<String> getCurrentMapWayTypes() {
        return Collections.unmodifiableList(currentMapWayTypes);
    }

    public FenraviaPreferences getPreferences() {
        if (preferences == null) {
            preferences = new FenraviaPreferences();
        }
        return preferences;
    }

    /**
     * Only replaces the reference and does not write to file; savePreferences does that.
     */
    public void setPreferences(FenraviaPreferences preferences) {
        if (this.preferences != preferences) {
            this.preferences = preferences;
        }
    }

    /**
     * Reads the file at the path provider's preferences location and applies it. Of the stored
     * values, only the backend sync status is copied into AppState.
     */
    public void readPreferences() {
        long timeStamp = System.currentTimeMillis();
        FenraviaPreferences preferences = FenraviaPreferences.readFromFile(
                pathProvider.getPreferencesFileInfo().getLocalFileUrl());
        applyPreferences(preferences);
        FenraviaLog.d("readPreferences: t = %d", (System.currentTimeMillis() - timeStamp));
    }

    /**
     * Writes the current preferences to the path provider's preferences location.
     */
    public void savePreferences() {
        preferences.writeToFile(pathProvider.getPreferencesFileInfo().getLocalFileUrl());
    }

    private void applyPreferences(FenraviaPreferences preferences) {
        setPreferences(preferences);
        getAppState().setDownloadStatus(this.preferences.getBackendSyncStatus());
        // TODO: handle the rest of the preferences
        FenraviaLog.w("// TODO: handle the rest of the preferences", "");
    }

    /**
     * The previous map bitmap is recycled before a new one is decoded, so two full map images are
     * not held at once; errors during recycling are logged. The routing strategy gets the new map
     * before updateNavigableLocations runs, because that method evaluates POIs with the strategy.
     */
    private void initNavigationContext() {
        long timeStamp = System.currentTimeMillis();
        if (currentMapDrawable != null) {
            try {
                currentMapDrawable.getBitmap().recycle();
            } catch (Throwable tr) {
                FenraviaLog.e(tr, "");
            }
            currentMapDrawable = null;
        }
        if (getCurrentMap() != null) {
            getRoutingStrategy().updateWithMap(getCurrentMap(), getFenraviaConfiguration(),
                    getPreferences().getClosestSegmentRangeInMeter());
            Bitmap bitmap = BitmapFactory.decodeFile(getCurrentMap().getImagePath());
            currentMapDrawable = new BitmapDrawable(getAndroidContext().getResources(), bitmap);
        } else {
            currentMapDrawable = null;
        }
        updateNavigableLocations();
        FenraviaLog.d("initNavigationContext: t = %d", (System.currentTimeMillis() - timeStamp));
    }

    public FenraviaMap getCurrentMap() {
        return map;
    }

    /**
     * Runs only for a different map object. The navigation data is rebuilt, then the map event
     * fires, and then the user position is evaluated against the new map, which may fire a
     * location event after it.
     */
    public void setCurrentMap(FenraviaMap map) {
        long timeStamp = System.currentTimeMillis();
        if (this.map != map) {
            this.map = map;
            initNavigationContext();
            fireNavigationEvent(currentMapChangedEvent, this.map);
            updateCurrentUserLocation();
            FenraviaLog.d("setCurrentMap: t = %d", (System.currentTimeMillis() - timeStamp));
        }
    }

    public void updateNavigableLocations_DEBUG_ONLY() {
        updateNavigableLocations();
    }

    /**
     * For each navigable theme in the configuration, the map's POIs for that theme are evaluated
     * by the routing strategy, and only valid results are kept as MapPointPoi. A POI found under
     * two configured themes is added once for each. The event fires with null info even when the
     * list ends up empty.
     */
    private void updateNavigableLocations() {
        long timeStamp = System.currentTimeMillis();
        navigationalLocations.clear();
        if (map != null && getRoutingStrategy() != null && map.getMapModel() != null) {
            for (String themeName : getFenraviaConfiguration().getNavigablePoiThemeNames()) {
                Iterable<PointOfInterest> pois = map.getMapModel().getPointOfInterestsForTheme(themeName);
                if (pois != null) {
                    for (PointOfInterest poi : pois) {
                        MapPointEvaluated result = getRoutingStrategy().evalPointOnMapAdvanced(poi);
                        if (result != null && result.isValid()) {
                            MapPoint mapPoint = result.getCalculatedLocation();
                            MapPointPoi mapPointPoi = new MapPointPoi(poi, mapPoint);
                            navigationalLocations.add(mapPointPoi);
                        }
                    }
                }
            }
        }
        fireNavigationEvent(navigationalLocationsChangedEvent, null);

        FenraviaLog.d("updateNavigableLocations: t = %d", (System.currentTimeMillis() - timeStamp));
    }

    /**
     * Synchronized so that concurrent callers evaluate and publish one position at a time. Every
     * path where a step yields nothing ends with null information. Otherwise the listener's best
     * location, including its altitude, is evaluated on the current map.
     */
    public synchronized void updateCurrentUserLocation() {
        if (getRoutingStrategy() == null) {
            setCurrentUserLocationInformation(null);
        } else if (getLocationListener() == null) {
            setCurrentUserLocationInformation(null);
        } else {
            Location loc = getLocationListener().getCurrentBestLocation();
            if (loc == null) {
                setCurrentUserLocationInformation(null);
            } else {
                GeoLocation geoLocation = new GeoLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());

                MapPointEvaluated result = getRoutingStrategy().evalPointOnMapAdvanced(geoLocation);

                if (result != null && result.isValid()) {
                    setCurrentUserLocationInformation(result);
                } else {
                    setCurrentUserLocationInformation(null);
                }


            }
        }
    }

    /**
     * Only acts when the new value is a different object. The new value is stored first, and the
     * user location published here is read from it.
     */
    private void setCurrentUserLocationInformation(MapPointEvaluated currentUserLocationInformation) {
        if (this.currentUserLocationInformation != currentUserLocationInformation) {
            this.currentUserLocationInformation = currentUserLocationInformation;
            // The user location is taken from the new information
            if (this.currentUserLocationInformation != null) {
                setCurrentUserLocation(this.currentUserLocationInformation.getCalculatedLocation());
            }
            else {
                setCurrentUserLocation(null);
            }
        }
    }

    /**
     * Public, so callers can set the position directly. A position set this way leaves
     * currentUserLocationInformation unchanged.
     */
    public void setCurrentUserLocation(MapPoint currentUserLocation) {
        if (this.currentUserLocation != currentUserLocation) {
            this.currentUserLocation = currentUserLocation;
            fireNavigationEvent(AppContext.currentUserLocationChangedEvent, this.currentUserLocation);
        }
    }

    /**
     * Selects the first map of the current customer's model, or null when the model has no maps.
     */
    private void evaluateAndSetCurrentMap() {
        if (AppContext.instance().getCurrentCustomer().getModel().getMaps().size() > 0) {
            AppContext.instance().setCurrentMap(AppContext.instance().getCurrentCustomer().getModel().getMaps().get(0));
        } else {
            AppContext.instance().setCurrentMap(null);
        }
    }

    public Collection<MapPoint> getNavigableLocations() {
        return Collections.unmodifiableCollection(navigationalLocations);
    }

    /**
     * Returns the first navigable location whose POI equals the given one by equals, or null when
     * the POI is null or not present.
     */
    public MapPointPoi getMapPointPoi(PointOfInterest poi) {
        if (poi != null) {
            for (MapPoint mapPoint : getNavigableLocations()) {
                if (mapPoint instanceof MapPointPoi) {
                    MapPointPoi matchingPoi = (MapPointPoi) mapPoint;
                    if (matchingPoi.getPoi().equals(poi)) {
                        return matchingPoi;
                    }
                }
            }
        }
        return null;
    }

    public Drawable getCurrentMapDrawable() {
        return currentMapDrawable;
    }

    public boolean hasCurrentMap() {
        return getCurrentMap() != null;
    }

    /**
     * A null position triggers a new evaluation first, but the result can still be null when no
     * valid position is available.
     */
    public MapPoint getCurrentUserLocation() {
        if (currentUserLocation == null) {
            updateCurrentUserLocation();
        }
        return currentUserLocation;
    }

    /**
     * Re-evaluates when the stored information is missing or no longer valid, so a non-null result
     * here has just passed isValid or kept passing it.
     */
    public MapPointEvaluated getCurrentUserLocationInformation() {
        if (currentUserLocationInformation == null || !currentUserLocationInformation.isValid()) {
            updateCurrentUserLocation();
        }
        return currentUserLocationInformation;
    }

    /**
     * Posts the specific event and then the same change wrapped under changedEvent.
     */
    private void fireNavigationEvent(String eventID, Object info) {
        NotificationCenter.defaultCenter().postNotification(this, eventID, info);
        NotificationCenter.defaultCenter().postNotification(this, changedEvent, new NotificationArgs(eventID, info));
    }

    /**
     * playAudio treats every status except PAUSED the same way, by starting a new player for the
     * file.
     */
    public enum AppContextMediaPlayerStatus {
        EMPTHY, PLAYING, PAUSED, STOPPED
    }
}
