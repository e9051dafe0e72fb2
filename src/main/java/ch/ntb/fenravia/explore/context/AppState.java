/*
 * Holds the app's shared runtime state in one object: GPS, explore and panorama modes, network,
 * model and download progress, camera choice, search field, Bluetooth, motion sensors, and two
 * 64-bit flag sets for ranges and permissions. Nearly every setter compares the new value with the
 * stored one and posts a notification through NotificationCenter.defaultCenter() only on a real
 * change, with this object as sender, so repeated identical writes wake no listeners. Setters
 * routed through fireEvent also post the aggregate appStateChangedEvent, while the others post
 * only their own event. The check methods query Android services and feed the results into the
 * matching setters.
 */
package ch.ntb.fenravia.explore.context;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.AppBuildType;
import ch.ntb.fenravia.base.states.FenraviaNetworkStatus;
import ch.ntb.fenravia.base.util.SimpleBitSet64;
import ch.ntb.fenravia.explore.ui.PerformanceActivity;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Getters return the stored value directly and never post events; only setters and the check
 * methods that call them notify listeners.
 */
public class AppState {

    /**
     * Event IDs are matched by their string value, not the field name; for example
     * panoramaViewStatusChangedEvent is posted as "panoramaViewChangedEvent". The set and clear
     * range events carry an EnumSet of the affected ranges, and rangeChangedEvent carries the
     * rangeBits object itself.
     */
    public static String rangeChangedEvent = "rangeChangedEvent";
    public static String rangeFlagSetEvent = "rangeFlagSetEvent";
    public static String rangeFlagClearEvent = "rangeFlagClearEvent";

    /**
     * Posted by every permission set or clear that changes a bit, with an EnumSet of exactly the
     * permissions whose bit changed as info.
     */
    public static final String permissionChangedEvent = "permissionChangedEvent";
    public static String networkStatusChangedEvent = "networkStatusChangedEvent";
    public static String nativeLibraryLoadChangeEvent = "nativeLibraryLoadChangeEvent";
    /**
     * Posted by fireEvent after each specific event it sends, with NotificationArgs holding the
     * specific event ID and its info, so one listener can follow all of those changes.
     */
    public static final String appStateChangedEvent = "appStateChangedEvent";
    public static final String appContextMediaPlayerStatusChangedEvent = "appContextMediaPlayerStatusChangedEvent";
    public static String gpsStatusChangedEvent = "gpsStatusChangedEvent";
    public static String exploreModeChangedEvent = "exploreModeChangedEvent";

    public static String panoramaViewStatusChangedEvent = "panoramaViewChangedEvent";
    public static String isTrackingRunningChangedEvent = "isTrackingRunningChangedEvent";
    public static final String isDataUpdateAvailableChangedEvent = "isDataUpdateAvailableChangedEvent";
    public static String currentCameraIdChangedEvent = "currentCameraIdChangedEvent";

    public static final String modelStatusChangedEvent = "modelStatusChangedEvent";
    public static final String downloadStatusChangedEvent = "downloadStatusChangedEvent";
    public static final String performanceSelectedDayChangedEvent = "performanceelectedDaChangedEvent";
    public static final String performanceBackendRequestTypChangedEvent = "performanceBackendRequestTypChangedEvent";
    public static final String isSearchFieldEmptyChangedEvent = "isSearchFieldEmptyChangedEvent";
    public static final String isSearchFieldActiveChangedEvent = "isSearchFieldActiveChangedEvent";
    public static final String bluetoothEnabledOnDeviceChangedEvent = "BluetoothEnabledOnDeviceChangedEvent";
    public static final String deviceMotionSensorAviabilityChangedEvent = "deviceMotionSensorAviabilityChangedEvent";
    public static final String showMenuChangedEvent = "showMenuChangedEvent";

    public static final String photoSaveProcessRunningStatusChangedEvent = "photoSaveProcessRunningStatusChangedEvent";

    /**
     * isGpsRunning treats READY, SEARCHING and FOUND as running and the other three as stopped.
     */
    public enum GPSStatus {
        UNDEFINED,
        NOTAVAILABLE,
        TURNEDOFF,
        READY,
        SEARCHING,
        FOUND
    }

    public enum ExploreModeStatus {
        UNDEFINED,
        EXPLORE,
        PANORAMA
    }

    public enum PanoramaViewStatus {
        EMPTY,
        ISLOADING,
        LOADED,
        FAILED
    }

    /**
     * Each range maps to a bit index in rangeBits through its private index (1 to 4); the outer
     * class reads index directly, which Java allows for a nested enum.
     */
    public enum FenraviaRange {
        OUT_OF_EXPLORE(1),
        OUT_OF_PANORAMA(2),
        OUT_OF_MARKED_SLOPE(3),
        OUT_OF_ROUTE(4);

        private int index;

        FenraviaRange(int index) {
            this.index = index;
        }
    }

    /**
     * Permissions map to bit indices 1 to 9 in permissionBits; the index is public so callers can
     * translate between constants and raw ints.
     */
    public enum FenraviaPermission {
        CALENDAR(1),
        CAMERA(2),
        CONTACTS(3),
        LOCATION(4),
        MICROPHONE(5),
        PHONE(6),
        SENSORS(7),
        SMS(8),
        STORAGE(9);

        /**
         * Highest index in use, 9, so loops over 1..maximalIndex() visit every permission.
         */
        public static int maximalIndex() {
            return STORAGE.index;
        }

        /**
         * Lookup from index to constant, filled once in the static block; enum constants are
         * created before the enum's static fields, so values() is complete by then.
         */
        private static Map<Integer, FenraviaPermission> map = new HashMap<Integer, FenraviaPermission>();

        static {
            for (FenraviaPermission usagePermission : FenraviaPermission.values()) {
                map.put(usagePermission.index, usagePermission);
            }
        }

        /**
         * Overloads the built-in valueOf(String); an index with no constant, such as 0 or 10,
         * yields null rather than an exception because HashMap.get returns null.
         */
        public static FenraviaPermission valueOf(int index) {
            return map.get(index);
        }

        FenraviaPermission(int index) {
            this.index = index;
        }

        public int index;
    }

    // RangeFlags
    private SimpleBitSet64 rangeBits = new SimpleBitSet64();

    // Permissions
    private SimpleBitSet64 permissionBits = new SimpleBitSet64();
    /**
     * Result of the last permission request as handed over by the caller; null until set and again
     * after clearRequestPermissionResult.
     */
    private Map<FenraviaPermission, Boolean> requestPermissionResult;

    /**
     * Starts as NS_UNDEFINED; tests go through FenraviaNetworkStatus.HasNetworkStatus rather than
     * plain equality, see hasNetworkStatus.
     */
    private long networkStatus = FenraviaNetworkStatus.NS_UNDEFINED;
    private GPSStatus gpsStatus = GPSStatus.UNDEFINED;
    /**
     * Starts as EXPLORE rather than UNDEFINED, so a first setCurrentExploreMode(EXPLORE) posts
     * nothing.
     */
    private ExploreModeStatus currentExploreMode = ExploreModeStatus.EXPLORE;
    /**
     * Starts null, not EMPTY, so a first setPanoramaViewStatus(EMPTY) still counts as a change and
     * posts.
     */
    private PanoramaViewStatus panoramaViewStatus;

    private ModelLoader.ModelStatus modelStatus = ModelLoader.ModelStatus.UNDEFINED;
    private DataDownloader.DownloadStatus downloadStatus = DataDownloader.DownloadStatus.UNDEFINED;
    private AppContext.AppContextMediaPlayerStatus appContextMediaPlayerStatus = AppContext.AppContextMediaPlayerStatus.EMPTHY;


    /**
     * 0 equals Camera.CameraInfo.CAMERA_FACING_BACK, so the back camera is the default and
     * isInSelfieModus starts false.
     */
    private int currentCameraId = 0;
    private boolean isCameraInPreview = false;

    private boolean loadNativeLibrary = false;
    private boolean loadNativeSkylineDetectionLibrary = false;

    private boolean isFirstTimeAppUsage = false;
    private boolean photoSaveProcessRunning = false;

    private Date performanceSelectedDay = null;
    private PerformanceActivity.PerformanceBackendRequestTyp performanceBackendRequestTyp = PerformanceActivity.PerformanceBackendRequestTyp.DAY;

    private boolean isTrackingRunning = false;
    private boolean isDataUpdateAvailable = false;

    /**
     * Starts true: an untouched search field counts as empty.
     */
    private boolean isSearchFieldEmpty = true;
    private boolean isSearchFieldActive = false;

    private boolean isBluetoothEnabledOnDevice = false;
    private boolean isBluetoothPermissionInManifest = false;
    private boolean isBleSupportedByDevice = false;

    private boolean isMagneticFieldSensorAvailable = false;
    private boolean isAccelerometerSensorAvailable = false;
    private boolean isGravitySensorAvailable = false;


    private boolean isMenuShown = false;
    private AppBuildType appBuildType = AppBuildType.UNDEFINED;

    public GPSStatus getGpsStatus() {
        return gpsStatus;
    }

    /**
     * Posts null as info, so listeners read the new value through getGpsStatus.
     */
    public void setGpsStatus(GPSStatus status) {
        if (status != gpsStatus) {
            gpsStatus = status;
            NotificationCenter.defaultCenter().postNotification(this, gpsStatusChangedEvent, null);
        }
    }

    /**
     * For example SEARCHING returns true even without a fix, while TURNEDOFF, NOTAVAILABLE and
     * UNDEFINED return false.
     */
    public boolean isGpsRunning() {
        return (gpsStatus == GPSStatus.FOUND || gpsStatus == GPSStatus.SEARCHING || gpsStatus == GPSStatus.READY);
    }

    /**
     * Notifications go out only when setFlag returns true, so setting an already set flag is
     * silent. The flag-specific event comes first, then rangeChangedEvent with the rangeBits
     * object itself, which later set or clear calls also alter.
     */
    public void setRangeFlag(FenraviaRange rangeFlag) {
        if (rangeBits.setFlag(rangeFlag.index)) {
            NotificationCenter.defaultCenter().postNotification(this, rangeFlagSetEvent, EnumSet.of(rangeFlag));
            NotificationCenter.defaultCenter().postNotification(this, rangeChangedEvent, rangeBits);
            debugDumpRangeInformation();
        }

    }

    /**
     * Sets each flag and collects only those whose setFlag returned true; for {OUT_OF_EXPLORE,
     * OUT_OF_ROUTE} with OUT_OF_EXPLORE already set, one rangeFlagSetEvent goes out carrying
     * {OUT_OF_ROUTE}. An empty set, or one with no changes, posts nothing, and a null set throws
     * NullPointerException from the for-each.
     */
    public void setRangeFlag(EnumSet<FenraviaRange> rangeFlags) {
        EnumSet<FenraviaRange> changedRanges = null;

        for (FenraviaRange rangeFlag : rangeFlags) {
            if (rangeBits.setFlag(rangeFlag.index)) {
                // Created lazily so the no-change path allocates nothing; EnumSet.of returns a
                // mutable set, so the later add calls work.
                if(changedRanges == null) {
                    changedRanges = EnumSet.of(rangeFlag);
                } else {
                    changedRanges.add(rangeFlag);
                }
            }
        }

        if(changedRanges != null && changedRanges.size() > 0) {
            NotificationCenter.defaultCenter().postNotification(this, rangeFlagSetEvent, changedRanges);
            NotificationCenter.defaultCenter().postNotification(this, rangeChangedEvent, rangeBits);
            debugDumpRangeInformation();
        }
    }

    /**
     * Mirrors setRangeFlag: only a clearFlag returning true posts rangeFlagClearEvent, followed by
     * rangeChangedEvent.
     */
    public void clearRangeFlag(FenraviaRange rangeFlag) {
        if (rangeBits.clearFlag(rangeFlag.index)) {
            NotificationCenter.defaultCenter().postNotification(this, rangeFlagClearEvent, EnumSet.of(rangeFlag));
            NotificationCenter.defaultCenter().postNotification(this, rangeChangedEvent, rangeBits);
            debugDumpRangeInformation();
        }
    }

    /**
     * Same collect-then-post pattern as the batch setter, with rangeFlagClearEvent listing only
     * the flags that clearFlag reported as cleared.
     */
    public void clearRangeFlag(EnumSet<FenraviaRange> rangeFlags) {
        EnumSet<FenraviaRange> changedRanges = null;
        for (FenraviaRange rangeFlag : rangeFlags) {
            if (rangeBits.clearFlag(rangeFlag.index)) {
                if(changedRanges == null) {
                    changedRanges = EnumSet.of(rangeFlag);
                } else {
                    changedRanges.add(rangeFlag);
                }
            }
        }

        if(changedRanges != null && changedRanges.size() > 0) {
            NotificationCenter.defaultCenter().postNotification(this, rangeFlagClearEvent, changedRanges);
            NotificationCenter.defaultCenter().postNotification(this, rangeChangedEvent, rangeBits);
            debugDumpRangeInformation();
        }
    }

    public boolean isRangeFlagSet(FenraviaRange rangeFlag) {
        return rangeBits.isFlagSet(rangeFlag.index);
    }

    /**
     * Stops at the first set flag; an empty set returns false.
     */
    public boolean areAnyRangeFlagsSet(EnumSet<FenraviaRange> rangeFlags) {
        for (FenraviaRange rangeFlag : rangeFlags) {
            if (isRangeFlagSet(rangeFlag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first unset flag; an empty set returns true, so callers passing an empty set
     * get a vacuous match.
     */
    public boolean areAllRangeFlagsSet(EnumSet<FenraviaRange> rangeFlags) {
        for (FenraviaRange rangeFlag : rangeFlags) {
            if (!isRangeFlagSet(rangeFlag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one entry per range in declaration order, prefixed with "!" when unset and joined by
     * " | ", e.g. "OUT_OF_EXPLORE | !OUT_OF_PANORAMA | !OUT_OF_MARKED_SLOPE | OUT_OF_ROUTE"; every
     * range change that posts events calls it.
     */
    public void debugDumpRangeInformation() {
        String rangeFlagString = "";
        String separator = " | ";

        FenraviaRange[] rangeFlags = FenraviaRange.values();
        for (int i = 0; i < rangeFlags.length; ++i) {
            FenraviaRange currentRangeFlag = rangeFlags[i];
            if (isRangeFlagSet(currentRangeFlag)) {
                rangeFlagString += currentRangeFlag.name();
            } else {
                rangeFlagString += "!" + currentRangeFlag.name();
            }
            if (i < (rangeFlags.length - 1)) {
                rangeFlagString += separator;
            }
        }
        rangeFlagString.trim();
    }

    /**
     * Posts permissionChangedEvent only when setFlag returns true. Unlike ranges, there is no
     * separate set or clear event and no bitset payload, so listeners learn the direction by
     * calling isPermissionFlagSet.
     */
    public void setPermissionFlag(FenraviaPermission permissionFlag) {
        if (permissionBits.setFlag(permissionFlag.index)) {
            NotificationCenter.defaultCenter().postNotification(this, permissionChangedEvent, EnumSet.of(permissionFlag));
        }
    }

    /**
     * Batch variant: one notification listing only the permissions whose setFlag returned true;
     * nothing is posted for an empty set or when all were already set.
     */
    public void setPermissionFlag(EnumSet<FenraviaPermission> permissionFlags) {
        EnumSet<FenraviaPermission> changedPermissions = null;
        for (FenraviaPermission permissionFlag : permissionFlags) {
            if (permissionBits.setFlag(permissionFlag.index)) {
                if(changedPermissions == null) {
                    changedPermissions = EnumSet.of(permissionFlag);
                } else {
                    changedPermissions.add(permissionFlag);
                }
            }
        }
        if(changedPermissions != null && changedPermissions.size() > 0) {
            NotificationCenter.defaultCenter().postNotification(this, permissionChangedEvent, changedPermissions);
        }
    }

    /**
     * Uses the same permissionChangedEvent as setting, so the event alone does not say whether the
     * permission was granted or removed.
     */
    public void clearPermissionFlag(FenraviaPermission permissionFlag) {
        if (permissionBits.clearFlag(permissionFlag.index)) {
            NotificationCenter.defaultCenter().postNotification(this, permissionChangedEvent, EnumSet.of(permissionFlag));
        }
    }

    public void clearPermissionFlag(EnumSet<FenraviaPermission> permissionFlags) {
        EnumSet<FenraviaPermission> changedPermissions = null;
        for (FenraviaPermission permissionFlag : permissionFlags) {
            if (permissionBits.clearFlag(permissionFlag.index)) {
                if(changedPermissions == null) {
                    changedPermissions = EnumSet.of(permissionFlag);
                } else {
                    changedPermissions.add(permissionFlag);
                }
            }
        }
        if(changedPermissions != null && changedPermissions.size() > 0) {
            NotificationCenter.defaultCenter().postNotification(this, permissionChangedEvent, changedPermissions);
        }
    }

    public boolean isPermissionFlagSet(FenraviaPermission permissionFlag) {
        boolean isFlagSet = permissionBits.isFlagSet(permissionFlag.index);
        return isFlagSet;
    }

    /**
     * Returns on the first granted permission; false for an empty set.
     */
    public boolean areAnyPermissionFlagsSet(EnumSet<FenraviaPermission> permissionFlags) {
        for (FenraviaPermission permissionFlag : permissionFlags) {
            if (isPermissionFlagSet(permissionFlag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns on the first missing permission; true for an empty set.
     */
    public boolean areAllPermissionFlagsSet(EnumSet<FenraviaPermission> permissionFlags) {
        for (FenraviaPermission permissionFlag : permissionFlags) {
            if (!isPermissionFlagSet(permissionFlag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs at info level in the same form as the range string; with only CAMERA and LOCATION set
     * it reads "!CALENDAR | CAMERA | !CONTACTS | LOCATION | !MICROPHONE | ..." through "!STORAGE".
     */
    public void debugDumpPermissionInformation() {
        String permissionFlagString = "";
        String separator = " | ";

        FenraviaPermission[] permissionFlags = FenraviaPermission.values();
        for (int i = 0; i < permissionFlags.length; ++i) {
            FenraviaPermission currentPermissionFlag = permissionFlags[i];
            if (isPermissionFlagSet(currentPermissionFlag)) {
                permissionFlagString += currentPermissionFlag.name();
            } else {
                permissionFlagString += "!" + currentPermissionFlag.name();
            }
            if (i < (permissionFlags.length - 1)) {
                permissionFlagString += separator;
            }
        }
        permissionFlagString.trim();
        FenraviaLog.i("debugDumpPermissionInformation: %s", permissionFlagString);
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes to that map show up
     * through getRequestPermissionResult.
     */
    public void setRequestPermissionResult(Map<FenraviaPermission, Boolean> requestPermissionResult) {
        this.requestPermissionResult = requestPermissionResult;
    }

    public void clearRequestPermissionResult() {
        this.requestPermissionResult = null;
    }

    /**
     * Null when no result has been stored or after clearRequestPermissionResult.
     */
    public Map<FenraviaPermission, Boolean> getRequestPermissionResult() {
        return requestPermissionResult;
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    /**
     * Posts the new id as info; the id is not checked against the cameras the device has.
     */
    public void setCurrentCameraId(int currentCameraId) {
        if (currentCameraId != this.currentCameraId) {
            this.currentCameraId = currentCameraId;
            NotificationCenter.defaultCenter().postNotification(this, currentCameraIdChangedEvent, currentCameraId);
        }
    }

    /**
     * Swaps back (0) and front (1); any other id matches neither case, stays as it is and posts
     * nothing.
     */
    public void toggleCamera() {
        switch (currentCameraId) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                setCurrentCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
        }
    }

    public boolean isInSelfieModus() {
        boolean result = currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
        return result;
    }

    public boolean isPhotoSaveProcessRunning() {
        return photoSaveProcessRunning;
    }

    /**
     * Goes through fireEvent, so appStateChangedEvent listeners also see the new boolean.
     */
    public void setPhotoSaveProcessRunning(boolean photoSaveProcessRunning) {
        if (this.photoSaveProcessRunning != photoSaveProcessRunning) {
            this.photoSaveProcessRunning = photoSaveProcessRunning;
            fireEvent(photoSaveProcessRunningStatusChangedEvent, photoSaveProcessRunning);
        }
    }

    public boolean isCameraInPreview() {
        return isCameraInPreview;
    }

    /**
     * No event: preview state is stored silently, unlike most setters.
     */
    public void setCameraInPreview(boolean isCameraInPreview) {
        this.isCameraInPreview = isCameraInPreview;
    }

    public boolean isLoadNativeLibrary() {
        return loadNativeLibrary;
    }

    public void setLoadNativeLibrary(boolean loadNativeLibrary) {
        if (this.loadNativeLibrary != loadNativeLibrary) {
            this.loadNativeLibrary = loadNativeLibrary;
            NotificationCenter.defaultCenter().postNotification(this, nativeLibraryLoadChangeEvent, loadNativeLibrary);
        }
    }

    public boolean isLoadNativeSkylineDetectionLibrary() {
        return loadNativeSkylineDetectionLibrary;
    }

    /**
     * Shares nativeLibraryLoadChangeEvent with setLoadNativeLibrary and sends only the boolean, so
     * a listener must call both getters to know which flag changed.
     */
    public void setLoadNativeSkylineDetectionLibrary(boolean loadNativeSkylineDetectionLibrary) {
        if (this.loadNativeSkylineDetectionLibrary != loadNativeSkylineDetectionLibrary) {
            this.loadNativeSkylineDetectionLibrary = loadNativeSkylineDetectionLibrary;
            NotificationCenter.defaultCenter().postNotification(this, nativeLibraryLoadChangeEvent, loadNativeSkylineDetectionLibrary);
        }
    }

    public void setCurrentExploreMode(ExploreModeStatus exploreMode) {
        if (currentExploreMode != exploreMode) {
            currentExploreMode = exploreMode;
            NotificationCenter.defaultCenter().postNotification(this, exploreModeChangedEvent, exploreMode);
        }
    }

    /**
     * Maps 1 to EXPLORE and 2 to PANORAMA through the enum overload, which posts only on change;
     * any other number, including 0, is logged as a warning and the mode stays unchanged.
     */
    public void setCurrentExploreMode(int mode) {

        // 1 = explore, 2 = panorama
        switch (mode) {
            case 1: {
                setCurrentExploreMode(ExploreModeStatus.EXPLORE);
                break;
            }
            case 2: {
                setCurrentExploreMode(ExploreModeStatus.PANORAMA);
                break;
            }
            default: {
                FenraviaLog.w("Explore: default Explore Mode wrong number %d", mode);
                break;
            }
        }
    }

    public ExploreModeStatus getCurrentExploreMode() {
        return currentExploreMode;
    }

    public PanoramaViewStatus getPanoramaViewStatus() {
        return panoramaViewStatus;
    }

    /**
     * Enum comparison by reference is enough here; null is accepted and differs from every
     * constant, so going back to null posts too.
     */
    public void setPanoramaViewStatus(PanoramaViewStatus panoramaViewStatus) {
        if (this.panoramaViewStatus != panoramaViewStatus) {
            this.panoramaViewStatus = panoramaViewStatus;
            NotificationCenter.defaultCenter().postNotification(this, panoramaViewStatusChangedEvent, panoramaViewStatus);
        }
    }

    public long getNetworkStatus() {
        return networkStatus;
    }

    /**
     * Logs and posts only on change, passing the stored value as a boxed Long.
     */
    public void setNetworkStatus(long networkStatus) {
        if (this.networkStatus != networkStatus) {
            FenraviaLog.i("set networkstatus = %d", networkStatus);
            this.networkStatus = networkStatus;
            NotificationCenter.defaultCenter().postNotification(this, networkStatusChangedEvent, this.networkStatus);
        }
    }

    /**
     * True when HasNetworkStatus reports either mobile or Wi-Fi connected; any other status alone
     * does not count as a connection.
     */
    public boolean hasNetworkConnection() {
        return (this.hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED) ||
                this.hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED));
    }

    public boolean hasNetworkStatus(long checkNetworkStatus) {
        return FenraviaNetworkStatus.HasNetworkStatus(networkStatus, checkNetworkStatus);
    }

    public ModelLoader.ModelStatus getModelStatus() {
        return modelStatus;
    }

    /**
     * Protected, so only this package and subclasses update the model status; the log line runs
     * after listeners have been notified.
     */
    protected void setModelStatus(ModelLoader.ModelStatus modelStatus) {
        if (this.modelStatus != modelStatus) {
            this.modelStatus = modelStatus;
            fireEvent(modelStatusChangedEvent, null);
            FenraviaLog.i("model status changed: %s", modelStatus.name());
        }
    }

    public DataDownloader.DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Writes the status into the preferences and saves them before firing
     * downloadStatusChangedEvent, so the persisted sync status already matches when listeners run;
     * AppContext.instance() must be available at that point.
     */
    public void setDownloadStatus(DataDownloader.DownloadStatus downloadStatus) {
        if (this.downloadStatus != downloadStatus) {
            this.downloadStatus = downloadStatus;

            FenraviaLog.i("setDownloadStatus to %s", downloadStatus.toString());
            AppContext.instance().getPreferences().setBackendSyncStatus(downloadStatus);
            AppContext.instance().savePreferences();

            fireEvent(downloadStatusChangedEvent, null);
        }
    }

    /**
     * Posts the specific event first, then appStateChangedEvent wrapping the same ID and info in
     * NotificationArgs. Setters that call NotificationCenter directly, such as those for GPS,
     * ranges, permissions, camera id, explore mode, network and the menu, reach only their own
     * listeners.
     */
    private void fireEvent(String eventID, Object info) {
        NotificationCenter.defaultCenter().postNotification(this, eventID, info);
        NotificationCenter.defaultCenter().postNotification(this, appStateChangedEvent, new NotificationArgs(eventID, info));
    }

    public AppContext.AppContextMediaPlayerStatus getAppContextMediaPlayerStatus() {
        return appContextMediaPlayerStatus;
    }

    public void setAppContextMediaPlayerStatus(AppContext.AppContextMediaPlayerStatus appContextMediaPlayerStatus) {
        if (this.appContextMediaPlayerStatus != appContextMediaPlayerStatus) {
            this.appContextMediaPlayerStatus = appContextMediaPlayerStatus;
            fireEvent(appContextMediaPlayerStatusChangedEvent, appContextMediaPlayerStatus);
        }
    }

    /**
     * Reads versionCode of the app's own package; returns 0 if the package lookup throws
     * NameNotFoundException.
     */
    public int getVersionNumber() {
        Context ctx = AppContext.instance().getAndroidContext();
        int versionNumber = 0;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FenraviaLog.e(e, "", "");
        }
        return versionNumber;
    }

    /**
     * Same lookup as getVersionNumber, returning versionName, or "" if the lookup fails.
     */
    public String getVersionName() {
        Context ctx = AppContext.instance().getAndroidContext();
        String version = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FenraviaLog.e(e, "", "");
        }
        return version;
    }

    public boolean isFirstTimeAppUsage() {
        return isFirstTimeAppUsage;
    }

    public void setFirstTimeAppUsage(boolean firstTimeAppUsage) {
        isFirstTimeAppUsage = firstTimeAppUsage;
    }

    public Date getPerformanceSelectedDay() {
        return this.performanceSelectedDay;
    }

    /**
     * Posts whenever the stored day is null, even if the new day is also null; otherwise it
     * compares with equals, so a different Date object for the same instant posts nothing.
     */
    public void setPerformanceSelectedDay(Date performanceSelectedDay) {
        if(this.performanceSelectedDay == null || ! this.performanceSelectedDay.equals(performanceSelectedDay)) {
            this.performanceSelectedDay = performanceSelectedDay;
            NotificationCenter.defaultCenter().postNotification(this, performanceSelectedDayChangedEvent, null);
        }
    }

    public PerformanceActivity.PerformanceBackendRequestTyp getPerformanceBackendRequestTyp() {
        return this.performanceBackendRequestTyp;
    }

    /**
     * Posts null info; listeners read the new type through the getter.
     */
    public void setPerformanceBackendRequestTyp(PerformanceActivity.PerformanceBackendRequestTyp performanceBackendRequestTyp) {
        if(this.performanceBackendRequestTyp != performanceBackendRequestTyp) {
            this.performanceBackendRequestTyp = performanceBackendRequestTyp;
            NotificationCenter.defaultCenter().postNotification(this, performanceBackendRequestTypChangedEvent, null);
        }
    }

    /**
     * Routed through fireEvent, so the new boolean reaches both the specific and the aggregate
     * listeners.
     */
    public void setIsTrackingRunning(boolean isTrackingRunning) {
        if(this.isTrackingRunning != isTrackingRunning) {
            this.isTrackingRunning = isTrackingRunning;
            fireEvent(isTrackingRunningChangedEvent, isTrackingRunning);
        }
    }

    public boolean isTrackingRunning() {
        return isTrackingRunning;
    }

    public void setIsDataUpdateAvailable(boolean isAvailable) {
        if(this.isDataUpdateAvailable != isAvailable) {
            this.isDataUpdateAvailable = isAvailable;
            fireEvent(isDataUpdateAvailableChangedEvent, isAvailable);
        }
    }

    public boolean isDataUpdateAvailable() {
        return isDataUpdateAvailable;
    }

    public boolean isSearchFieldEmpty() {
        return isSearchFieldEmpty;
    }

    public void setSearchFieldEmpty(boolean searchFieldEmpty) {
        if (isSearchFieldEmpty != searchFieldEmpty) {
            isSearchFieldEmpty = searchFieldEmpty;
            fireEvent(isSearchFieldEmptyChangedEvent, searchFieldEmpty);
        }
    }

    public boolean isSearchFieldActive() {
        return this.isSearchFieldActive;
    }

    public void setSearchFieldActive(boolean searchFieldActive) {
        if (this.isSearchFieldActive != searchFieldActive) {
            FenraviaLog.d("searchField is active = %b", searchFieldActive);
            this.isSearchFieldActive = searchFieldActive;
            fireEvent(isSearchFieldActiveChangedEvent, searchFieldActive);
        }
    }

    /**
     * On API 18 and above the adapter comes from the BluetoothManager system service, below that
     * from BluetoothAdapter.getDefaultAdapter(); a null adapter, as on devices without Bluetooth,
     * is recorded as disabled.
     */
    public void checkBluetoothEnabledOnDevice() {
        BluetoothAdapter BA;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) AppContext.instance().getAndroidContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BA = bluetoothManager.getAdapter();
        } else {
            BA = BluetoothAdapter.getDefaultAdapter();
        }

        if (BA == null) {
            setBluetoothEnabledOnDevice(false);
        } else {
            setBluetoothEnabledOnDevice(BA.isEnabled());
        }
    }

    /**
     * Records false only when neither BLUETOOTH nor BLUETOOTH_ADMIN is granted to this package;
     * either one alone yields true, and the setter posts no event.
     */
    public void checkBluetoothPermissionSet() {
        Context context = AppContext.instance().getAndroidContext();
        PackageManager pm = context.getPackageManager();
        int hasPermBluethoot = pm.checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName());
        int hasPermBluethootAdmin = pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName());
        if (hasPermBluethoot != PackageManager.PERMISSION_GRANTED && hasPermBluethootAdmin != PackageManager.PERMISSION_GRANTED) {
            setBluetoothPermissionInManifest(false);
        } else {
            setBluetoothPermissionInManifest(true);
        }
    }

    /**
     * Stores whether the device reports FEATURE_BLUETOOTH_LE; this setter posts no event either.
     */
    public void checkBleSupportedByDevice() {
        Context context = AppContext.instance().getAndroidContext();
        PackageManager pm = context.getPackageManager();
        setBleSupportedByDevice(pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }

    public boolean isBluetoothEnabledOnDevice() {
        return isBluetoothEnabledOnDevice;
    }

    public void setBluetoothEnabledOnDevice(boolean bluetoothEnabledOnDevice) {
        if (isBluetoothEnabledOnDevice != bluetoothEnabledOnDevice) {
            isBluetoothEnabledOnDevice = bluetoothEnabledOnDevice;
            fireEvent(bluetoothEnabledOnDeviceChangedEvent, isBluetoothEnabledOnDevice);
        }
    }

    /**
     * No notification is posted; the value is only available through
     * isBluetoothPermissionInManifest.
     */
    public void setBluetoothPermissionInManifest(boolean bluetoothPermissionInManifest) {
        if (isBluetoothPermissionInManifest != bluetoothPermissionInManifest) {
            isBluetoothPermissionInManifest = bluetoothPermissionInManifest;
        }
    }

    public void setBleSupportedByDevice(boolean bleSupportedByDevice) {
        if (isBleSupportedByDevice != bleSupportedByDevice) {
            isBleSupportedByDevice = bleSupportedByDevice;
        }
    }

    public boolean isBluetoothPermissionInManifest() {
        return isBluetoothPermissionInManifest;
    }

    public boolean isBleSupportedByDevice() {
        return isBleSupportedByDevice;
    }

    /**
     * Needs a current activity from AppContext, since the sensor service is fetched from it; a
     * sensor counts as available when getDefaultSensor returns non-null. One call can post
     * deviceMotionSensorAviabilityChangedEvent up to three times, once per sensor whose
     * availability changed.
     */
    public void checkDeviceMotionSensorAvailability() {
        SensorManager mSensorManager = (SensorManager) AppContext.instance().getCurrentActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        setMagneticFieldSensorAvailable((mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null));
        setGravitySensorAvailable((mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null));
        setAccelerometerSensorAvailable((mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null));
    }

    public boolean isGravitySensorAvailable() {
        return isGravitySensorAvailable;
    }

    /**
     * All three sensor setters post null info under one event ID, so listeners must call the three
     * getters to see which changed.
     */
    public void setGravitySensorAvailable(boolean gravitySensorAvailable) {
        if (isGravitySensorAvailable != gravitySensorAvailable) {
            isGravitySensorAvailable = gravitySensorAvailable;
            fireEvent(deviceMotionSensorAviabilityChangedEvent, null);
        }
    }

    public boolean isMagneticFieldSensorAvailable() {
        return isMagneticFieldSensorAvailable;
    }

    public void setMagneticFieldSensorAvailable(boolean magneticFieldSensorAvailable) {
        if (isMagneticFieldSensorAvailable != magneticFieldSensorAvailable) {
            isMagneticFieldSensorAvailable = magneticFieldSensorAvailable;
            fireEvent(deviceMotionSensorAviabilityChangedEvent, null);
        }
    }

    public boolean isAccelerometerSensorAvailable() {
        return isAccelerometerSensorAvailable;
    }

    public void setAccelerometerSensorAvailable(boolean accelerometerSensorAvailable) {
        if (isAccelerometerSensorAvailable != accelerometerSensorAvailable) {
            isAccelerometerSensorAvailable = accelerometerSensorAvailable;
            fireEvent(deviceMotionSensorAviabilityChangedEvent, null);
        }
    }

    public boolean isMenuShown() {
        return this.isMenuShown;
    }

    /**
     * Posts directly, not through fireEvent, with the new boolean as info.
     */
    public void setMenuShown(boolean menuShown) {
        if(this.isMenuShown != menuShown) {
            this.isMenuShown = menuShown;
            NotificationCenter.defaultCenter().postNotification(this, showMenuChangedEvent, menuShown);
        }
    }

    /**
     * Stored without comparison or event.
     */
    public void setAppBuildType(AppBuildType appBuildType) {
        this.appBuildType = appBuildType;
    }

    public AppBuildType getAppBuildType() {
        return this.appBuildType;
    }

}
