/*
 * Holds the app's saved settings in one mutable object that is loaded from and saved to a JSON
 * file through the shared IOService. readFromFile starts from an instance with the field
 * initializer values and overwrites each field whose key is present in the file. writeToFile
 * serializes the fields back under the same keys. Each setter changes only the in-memory value and
 * announces it through the default NotificationCenter, both under a shared name and under a
 * per-field name. Nothing reaches the file until writeToFile is called, so a caller that changes
 * settings must save them itself.
 */
package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The initializer values of the fields below are the defaults in two cases: for an instance built
 * with new, and for any key that a loaded file lacks.
 */
public class FenraviaPreferences {

    /**
     * Posted only by setAutoUpdatePanorama, with the new boolean as payload, after the two generic
     * notifications from fireNotification.
     */
    public static final String autoUpdatePanoramaChangedEvent = "disabledAutoUpdatePanoramaChangedEvent_FenraviaPreferences";
    /**
     * Posted only by setRangeRestriction, with the new boolean as payload, after the two generic
     * notifications from fireNotification.
     */
    public static final String rangeRestrictionChangedEvent = "disabledRangeRestrictionChangedEvent_FenraviaPreferences";
    /**
     * Name of the shared notification. fireNotification posts it with the changed field's key as
     * payload, so one observer can follow every setter and tell them apart by that string.
     */
    public static final String preferencesChanged = "preferencesChanged_FenraviaPreferences";

    /**
     * Saved as the string form of the enum constant, and turned back with valueOf when read. A
     * fresh or unparsable file leaves it at UNDEFINED.
     */
    private DataDownloader.DownloadStatus backendSyncStatus = DataDownloader.DownloadStatus.UNDEFINED;
    private String remoteUrl = "";
    private String userProfileEmail = "";
    private String userProfilePassword = "";
    private String backendLanguage = "";
    private String panoramaName = "";
    private int downloadAppVersionNumber = 0;
    private long sensorCalibrationTimestamp = 0;
    private String sensorProxyClassName = "";
    private long lastSuccessfulDownloadTimestamp = 0;
    private long nextBackendUpdateCheckTimestamp = 0;
    private long mapId = 0;
    private boolean autoUpdatePanorama = true;
    private boolean rangeRestriction = true;
    private boolean isCustomerLocationProviderEnabled = false;
    private boolean showMapDebugView = false;
    private boolean showExploreDebugView = false;
    private boolean useCustomerDataApi = true;
    private boolean filterPanoramaPois = true;
    private boolean isDebugNavigationSpeechEnabled = false;
    private boolean isPauseNavigationTestWhileSpeakingEnabled = true;
    private boolean logGPS = false;
    private boolean termsAndConditionsAccepted = false;
    private boolean hasNavigationRiskAssumptionAccepted = false;
    private String userProfilePicturePath = "";
    private boolean useHeightMap = true;
    private boolean wasTrackingRunningOnAppTerminate = false;
    private int versionNumberLastRun = 0;
    private String skylineDetectionValues = "";
    private boolean isSkylineDetectionEnabled = true;
    private boolean isBeaconEnabled = false;

    /**
     * Not among the keys that writeToFile or readFromFile handle. A value set through
     * setClosestSegmentRangeInMeter lasts only for this instance, and every loaded instance starts
     * at 100.
     */
    private float closestSegmentRangeInMeter = 100;
    /**
     * Starts at 300000, but resetUserSettingsToDefaultValues sets 60 * 1000 = 60000, so a reset
     * instance and a fresh one differ in this field.
     */
    private int gpsTrackerTransmissionInterval = 300000;

    private boolean isGpsTrackerTransmissionEnabled = false;
    private boolean isGpsTrackerEnabled = false;
    private double locationSensorDistanceFilter = 1.0;

    /**
     * Two pairs of time and distance thresholds: low is 5 * 1000 = 5000 with 10, high is 2 * 1000
     * = 2000 with 2. The reset method restores these same four numbers.
     */
    private long lowAccTimeGPS = 5 * 1000;
    private int lowAccDistanceGPS = 10;
    private long highAccTimeGPS = 2 * 1000;
    private int highAccDistanceGPS = 2;

    /**
     * Returns a non-null instance on every path. Any failure is logged and leaves the affected
     * fields at their initializer values, so callers never need a null check.
     */
    public static FenraviaPreferences readFromFile(String relativePath) {
        FenraviaPreferences prefs = new FenraviaPreferences();
        try {
            IOService ios = IOService.defaultIO();
            String prefsFile = relativePath;

            // Creates an empty file when none exists. On first launch the read below then returns
            // empty content, and the check after it keeps an all-default instance.
            if (!ios.exists(prefsFile))
                ios.createFile(prefsFile);

            // The IOService is fetched a second time here rather than reusing ios; both calls go
            // through the same defaultIO accessor.
            String jsonString = IOService.defaultIO().readFileContentSafe(
                    prefsFile);
            // Null or empty content skips parsing entirely, so every field keeps its default.
            if (jsonString != null && !jsonString.equals("")) {
                try {
                    JSONObject pjo = new JSONObject(jsonString);

                    // Each opt call passes the current field value as its fallback, so a key
                    // missing from an older file leaves that field at its default. This field is
                    // parsed first. If the stored name is not an enum constant, valueOf throws
                    // IllegalArgumentException, the inner catch ends parsing, and this field and
                    // every later one keep their defaults.
                    String downloadStatusString = pjo.optString("backendSyncStatus",
                            prefs.backendSyncStatus.toString());
                    prefs.backendSyncStatus = DataDownloader.DownloadStatus.valueOf(downloadStatusString);
                    prefs.remoteUrl = pjo.optString("remoteUrl",
                            prefs.remoteUrl);
                    prefs.userProfileEmail = pjo.optString("userProfileEmail",
                            prefs.userProfileEmail);
                    prefs.userProfilePassword = pjo.optString("userProfilePassword",
                            prefs.userProfilePassword);
                    prefs.backendLanguage = pjo.optString("backendLanguage",
                            prefs.backendLanguage);
                    prefs.panoramaName = pjo.optString("panoramaName",
                            prefs.panoramaName);
                    // The numeric opt calls fall back to the default when the key is absent or its
                    // value cannot be converted to the requested type.
                    prefs.downloadAppVersionNumber = pjo.optInt(
                            "downloadAppVersionNumber", prefs.downloadAppVersionNumber);
                    prefs.sensorCalibrationTimestamp = pjo.optLong(
                            "sensorCalibrationTimestamp", prefs.sensorCalibrationTimestamp);
                    prefs.sensorProxyClassName = pjo.optString(
                            "sensorProxyClassName", prefs.sensorProxyClassName);
                    prefs.lastSuccessfulDownloadTimestamp = pjo
                            .optLong("lastSuccessfulDownloadTimestamp",
                                    prefs.lastSuccessfulDownloadTimestamp);
                    prefs.nextBackendUpdateCheckTimestamp = pjo.optLong("nextBackendUpdateCheckTimestamp",
                            prefs.nextBackendUpdateCheckTimestamp);
                    prefs.mapId = pjo.optLong("mapId", prefs.mapId);
                    prefs.autoUpdatePanorama = pjo.optBoolean(
                            "autoUpdatePanorama", prefs.autoUpdatePanorama);
                    prefs.rangeRestriction = pjo.optBoolean("rangeRestriction",
                            prefs.rangeRestriction);
                    prefs.isCustomerLocationProviderEnabled = pjo.optBoolean(
                            "isCustomerLocationProviderEnabled",
                            prefs.isCustomerLocationProviderEnabled);
                    prefs.showMapDebugView = pjo.optBoolean(
                            "showMapDebugView", prefs.showMapDebugView);
                    prefs.showExploreDebugView = pjo.optBoolean("showExploreDebugView", prefs.showExploreDebugView);
                    prefs.useCustomerDataApi = pjo.optBoolean("useCustomerDataApi", prefs.useCustomerDataApi);
                    prefs.filterPanoramaPois = pjo.optBoolean("filterPanoramaPois", prefs.filterPanoramaPois);
                    prefs.isDebugNavigationSpeechEnabled = pjo.optBoolean("isDebugNavigationSpeechEnabled",
                            prefs.isDebugNavigationSpeechEnabled);
                    prefs.isPauseNavigationTestWhileSpeakingEnabled = pjo.optBoolean("isPauseNavigationTestWhileSpeakingEnabled",
                            prefs.isPauseNavigationTestWhileSpeakingEnabled);
                    prefs.logGPS = pjo.optBoolean("logGPS", prefs.logGPS);
                    prefs.termsAndConditionsAccepted = pjo.optBoolean("termsAndConditionsAccepted", prefs.termsAndConditionsAccepted);
                    // The key ends with a space, exactly as in writeToFile. Changing one spelling
                    // without the other would make this flag always load as false. The
                    // notification name in setNavigationRiskAssumptionAccepted has no trailing
                    // space, so the two strings differ.
                    prefs.hasNavigationRiskAssumptionAccepted = pjo.optBoolean("hasNavigationRiskAssumptionAccepted ",
                            prefs.hasNavigationRiskAssumptionAccepted);
                    prefs.userProfilePicturePath = pjo.optString("userProfilePicturePath",
                            prefs.userProfilePicturePath);

                    // The four GPS thresholds are read with the same numeric types that
                    // writeToFile puts them as, long for the times and int for the distances.
                    prefs.lowAccTimeGPS = pjo.optLong("lowAccTimeGPS", prefs.lowAccTimeGPS);
                    prefs.lowAccDistanceGPS = pjo.optInt("lowAccDistanceGPS", prefs.lowAccDistanceGPS);
                    prefs.highAccTimeGPS = pjo.optLong("highAccTimeGPS", prefs.highAccTimeGPS);
                    prefs.highAccDistanceGPS = pjo.optInt("highAccDistanceGPS", prefs.highAccDistanceGPS);
                    prefs.useHeightMap = pjo.optBoolean("useHeightMap", prefs.useHeightMap);
                    prefs.wasTrackingRunningOnAppTerminate = pjo.optBoolean("wasTrackingRunningOnAppTerminate",
                                    prefs.wasTrackingRunningOnAppTerminate);
                    prefs.versionNumberLastRun = pjo.optInt("versionNumberLastRun", prefs.versionNumberLastRun);
                    prefs.skylineDetectionValues = pjo.optString("skylineDetectionValues", prefs.skylineDetectionValues);
                    prefs.isSkylineDetectionEnabled = pjo.optBoolean("isSkylineDetectionEnabled",
                            prefs.isSkylineDetectionEnabled);
                    prefs.isBeaconEnabled = pjo.optBoolean("isBeaconEnabled", prefs.isBeaconEnabled);

                    // The GPS tracker settings are read last. A failure while parsing an earlier
                    // key leaves these at their defaults.
                    prefs.gpsTrackerTransmissionInterval = pjo.optInt("gpsTrackerTransmissionInterval",
                            prefs.gpsTrackerTransmissionInterval);
                    prefs.isGpsTrackerTransmissionEnabled = pjo.optBoolean("isGpsTrackerTransmissionEnabled",
                            prefs.isGpsTrackerTransmissionEnabled);
                    prefs.isGpsTrackerEnabled = pjo.optBoolean("isGpsTrackerEnabled",
                            prefs.isGpsTrackerEnabled);
                    prefs.locationSensorDistanceFilter = pjo.optDouble("locationSensorDistanceFilter",
                            prefs.locationSensorDistanceFilter);
                } catch (Throwable tr) {
                    // A parse or conversion failure stops reading at that point. Fields already
                    // assigned keep the file values, the rest keep defaults, and the partly filled
                    // instance is still returned.
                    FenraviaLog.e(tr, "", "");
                }
            }
        } catch (Throwable tr) {
            // Catches failures from the existence check, file creation or read. In that case no
            // field has been assigned, so the returned instance is all defaults.
            FenraviaLog.e(tr, "", "");
        }

        return prefs;
    }

    /**
     * Puts each persisted field under the key that readFromFile expects, builds the text, and only
     * then hands it to the IOService. When building fails, nothing is written. Errors are logged
     * rather than thrown, so the caller gets no signal that saving failed.
     */
    public void writeToFile(String relativePath) {
        JSONObject pjo = new JSONObject();
        try {
            // Must produce a name that DataDownloader.DownloadStatus.valueOf accepts in
            // readFromFile. If backendSyncStatus was set to null, this call throws, the outer
            // catch logs it, and no file is written.
            pjo.put("backendSyncStatus", this.backendSyncStatus.toString());
            pjo.put("remoteUrl", this.remoteUrl);
            pjo.put("userProfileEmail", this.userProfileEmail);
            pjo.put("userProfilePassword", this.userProfilePassword);
            pjo.put("backendLanguage", this.backendLanguage);
            pjo.put("panoramaName", this.panoramaName);
            pjo.put("downloadAppVersionNumber", this.downloadAppVersionNumber);
            pjo.put("sensorCalibrationTimestamp", this.sensorCalibrationTimestamp);
            pjo.put("sensorProxyClassName", this.sensorProxyClassName);
            pjo.put("lastSuccessfulDownloadTimestamp", this.lastSuccessfulDownloadTimestamp);
            pjo.put("nextBackendUpdateCheckTimestamp", this.nextBackendUpdateCheckTimestamp);
            pjo.put("mapId", this.mapId);
            pjo.put("autoUpdatePanorama", this.autoUpdatePanorama);
            pjo.put("rangeRestriction", this.rangeRestriction);
            pjo.put("isCustomerLocationProviderEnabled", this.isCustomerLocationProviderEnabled);
            pjo.put("showMapDebugView", this.showMapDebugView);
            pjo.put("showExploreDebugView", this.showExploreDebugView);
            pjo.put("useCustomerDataApi", this.useCustomerDataApi);
            pjo.put("filterPanoramaPois", this.filterPanoramaPois);
            pjo.put("isDebugNavigationSpeechEnabled", this.isDebugNavigationSpeechEnabled);
            pjo.put("isPauseNavigationTestWhileSpeakingEnabled", this.isPauseNavigationTestWhileSpeakingEnabled);
            pjo.put("logGPS", this.logGPS);
            pjo.put("termsAndConditionsAccepted", this.termsAndConditionsAccepted);
            // The key with a trailing space must match the one in readFromFile character for
            // character, or the stored flag will not be found on load.
            pjo.put("hasNavigationRiskAssumptionAccepted ", this.hasNavigationRiskAssumptionAccepted);
            pjo.put("userProfilePicturePath", this.userProfilePicturePath);
            pjo.put("lowAccTimeGPS", this.lowAccTimeGPS);
            pjo.put("lowAccDistanceGPS", this.lowAccDistanceGPS);
            pjo.put("highAccTimeGPS", this.highAccTimeGPS);
            pjo.put("highAccDistanceGPS", this.highAccDistanceGPS);
            pjo.put("useHeightMap", this.useHeightMap);
            pjo.put("wasTrackingRunningOnAppTerminate", this.wasTrackingRunningOnAppTerminate);
            pjo.put("versionNumberLastRun", this.versionNumberLastRun);
            pjo.put("skylineDetectionValues", this.skylineDetectionValues);
            pjo.put("isSkylineDetectionEnabled", this.isSkylineDetectionEnabled);
            pjo.put("isBeaconEnabled", this.isBeaconEnabled);
            pjo.put("gpsTrackerTransmissionInterval", this.gpsTrackerTransmissionInterval);
            pjo.put("isGpsTrackerTransmissionEnabled", this.isGpsTrackerTransmissionEnabled);
            pjo.put("isGpsTrackerEnabled", this.isGpsTrackerEnabled);
            // The last key. A new field needs both a put here and a matching opt call in
            // readFromFile to survive a restart.
            pjo.put("locationSensorDistanceFilter", this.locationSensorDistanceFilter);

            IOService ios = IOService.defaultIO();

            String prefsFile = relativePath;
            try {
                // Indents 3 spaces per level. toString(int) declares JSONException, which is
                // caught just below, so a failed serialization skips the write and is logged.
                String preferencesString = pjo.toString(3);
                ios.writeToFile(prefsFile, preferencesString);
            } catch (JSONException e) {
                FenraviaLog.e(e, "");
            }
        } catch (Throwable tr) {

            // put declares JSONException. That, or any failure in the IOService write, is logged
            // here and swallowed.
            FenraviaLog.e(tr, "", "");
        }
    }

    /**
     * Goes through the setters, so each of the 20 calls posts its two generic notifications, and
     * the autoUpdatePanorama and rangeRestriction calls post one more each: 42 posts in all.
     * Credentials, timestamps, mapId, the acceptance flags, showExploreDebugView,
     * filterPanoramaPois, isBeaconEnabled and the customer location flag keep their values. The
     * result is not saved; call writeToFile afterwards to persist it.
     */
    public void resetUserSettingsToDefaultValues() {
        setBackendLanguage("");
        setPanoramaName("");
        setSensorProxyClassName("");

        // These boolean values match the field initializers, so after a reset these flags read the
        // same as on a fresh instance.
        setAutoUpdatePanorama(true);
        setRangeRestriction(true);
        setShowMapDebugView(false);
        setUseCustomerDataApi(true);
        setDebugNavigationSpeechEnabled(false);
        setIsPauseNavigationTestWhileSpeakingEnabled(true);
        setLogGPS(false);
        setUseHeightMap(true);

        // The tracker is switched off before the interval and thresholds change, in call order.
        // Each call still posts its own notifications.
        setIsGpsTrackerTransmissionEnabled(false);
        setIsGpsTrackerEnabled(false);
        // 60 * 1000 = 60000, not the field initializer 300000.
        setGpsTrackerTransmissionInterval(60 * 1000);
        setLowAccTimeGPS(5 * 1000);
        setLowAccDistanceGPS(10);
        setHighAccTimeGPS(2 * 1000);
        setHighAccDistanceGPS(2);

        // Clears the stored skyline values to the empty string and turns detection back on.
        setSkylineDetectionValues("");
        setSkylineDetectionEnabled(true);
    }

    /**
     * Posts twice in this order: first under preferencesChanged with the field key as payload,
     * then under the field key itself with a null payload. Observers of the shared name are posted
     * to before observers of the specific key.
     */
    private void fireNotification(final String whatChanged) {
        NotificationCenter.defaultCenter().postNotification(this,
                FenraviaPreferences.preferencesChanged, whatChanged);
        NotificationCenter.defaultCenter().postNotification(this, whatChanged, null);
    }

    // Getters
    public String getRemoteUrl() {
        // Getters return the field as stored. A value changed by a setter is visible here at once,
        // whether or not it has been saved.
        return remoteUrl;
    }

    public String getUserProfileEmail() {
        return userProfileEmail;
    }

    public String getUserProfilePassword() {
        return userProfilePassword;
    }

    public String getBackendLanguage() {
        return backendLanguage;
    }

    public String getPanoramaName() {
        return panoramaName;
    }

    public int getDownloadAppVersionNumber() {
        return downloadAppVersionNumber;
    }

    public long getLastSuccessfulDownloadTimestamp() {
        return lastSuccessfulDownloadTimestamp;
    }

    public long getNextBackendUpdateCheckTimestamp() {
        return nextBackendUpdateCheckTimestamp;
    }

    /**
     * UNDEFINED until set or loaded, and never null after readFromFile, because a bad stored name
     * leaves the initializer value in place.
     */
    public DataDownloader.DownloadStatus getBackendSyncStatus() {
        return backendSyncStatus;
    }

    public boolean isAutoUpdatePanorama() {
        return autoUpdatePanorama;
    }

    public boolean isRangeRestriction() {
        return rangeRestriction;
    }

    public boolean isCustomerLocationProviderEnabled() {
        return isCustomerLocationProviderEnabled;
    }

    public long getMapId() {
        return mapId;
    }

    public long getSensorCalibrationTimestamp(){
        // Loaded from and saved to the file like the other timestamps, so it survives restarts.
        return sensorCalibrationTimestamp;
    }

    public boolean isShowMapDebugView() {
        return showMapDebugView;
    }

    public boolean isShowExploreDebugView() {
        return showExploreDebugView;
    }

    public boolean isUseCustomerDataApi() {
        return useCustomerDataApi;
    }

    public boolean isFilterPanoramaPois() {
        return filterPanoramaPois;
    }

    public String getSensorProxyClassName() {
        return sensorProxyClassName;
    }

    public boolean isDebugNavigationSpeechEnabled() {
        return isDebugNavigationSpeechEnabled;
    }

    public boolean isPauseNavigationTestWhileSpeakingEnabled() {
        return isPauseNavigationTestWhileSpeakingEnabled;
    }

    public boolean isLogGPS() {
        return logGPS;
    }

    public boolean isTermsAndConditionsAccepted() {
        return termsAndConditionsAccepted;
    }

    public boolean hasNavigationRiskAssumptionAccepted() {
        // Reads the flag stored under the key with a trailing space; a missing key gives false.
        return hasNavigationRiskAssumptionAccepted;
    }

    public String getUserProfilePicturePath() {
        return userProfilePicturePath;
    }

    public long getLowAccTimeGPS() {
        return lowAccTimeGPS;
    }

    public float getLowAccDistanceGPS() {
        // The int field is widened to float, for example 10 becomes 10.0f, while the matching
        // setter takes an int.
        return lowAccDistanceGPS;
    }

    public long getHighAccTimeGPS() {
        return highAccTimeGPS;
    }

    public float getHighAccDistanceGPS() {
        // Same widening as getLowAccDistanceGPS: the default 2 is returned as 2.0f.
        return highAccDistanceGPS;
    }

    public int getGpsTrackerTransmissionInterval() {
        // Starts at 300000 but reads 60000 after resetUserSettingsToDefaultValues.
        return gpsTrackerTransmissionInterval;
    }

    public boolean isGpsTrackerTransmissionEnabled() {
        return isGpsTrackerTransmissionEnabled;
    }

    public boolean isGpsTrackerEnabled() {
        return isGpsTrackerEnabled;
    }

    public double getLocationSensorDistanceFilter() {
        // Defaults to 1.0 and is saved and loaded as a double.
        return locationSensorDistanceFilter;
    }

    public float getClosestSegmentRangeInMeter() {
        // Returns 100 on every loaded instance, because this value is never written to or read
        // from the file.
        return closestSegmentRangeInMeter;
    }

    public boolean useHeightMap(){
        // The method name matches the field without a get or is prefix. Defaults to true, and
        // reset sets it back to true.
        return useHeightMap;
    }

    public boolean wasTrackingRunningOnAppTerminate(){
        // Changes only through setWasTrackingRunningOnAppTerminate, which posts nothing when the
        // value is unchanged.
        return wasTrackingRunningOnAppTerminate;
    }

    public int getVersionNumberLastRun () {
        return versionNumberLastRun;
    }

    /**
     * Holds the skyline values string as given; this class neither parses nor checks its content.
     */
    public String getSkylineDetectionValues() {return skylineDetectionValues;}

    public boolean isSkylineDetectionEnabled() {return isSkylineDetectionEnabled;}

    /**
     * Defaults to false and is left untouched by resetUserSettingsToDefaultValues.
     */
    public boolean isBeaconEnabled() {return isBeaconEnabled;}

    // Setters
    public void setRemoteUrl(String remoteUrl) {
        // Each setter below stores its argument unchanged, with no validation or null check, then
        // notifies.
        this.remoteUrl = remoteUrl;

        // Notifies even when the value is unchanged. setWasTrackingRunningOnAppTerminate is the
        // only setter that compares first.
        fireNotification("remoteUrl");
    }

    public void setUserProfileEmail(String userProfileEmail) {
        this.userProfileEmail = userProfileEmail;

        fireNotification("userProfileEmail");
    }

    public void setUserProfilePassword(String userProfilePassword) {
        this.userProfilePassword = userProfilePassword;

        fireNotification("userProfilePassword");
    }

    public void setBackendLanguage(String backendLanguage) {
        this.backendLanguage = backendLanguage;

        fireNotification("backendLanguage");
    }

    public void setPanoramaName(String panoramaName) {
        this.panoramaName = panoramaName;

        fireNotification("panoramaName");
    }

    public void setDownloadAppVersionNumber(int downloadAppVersionNumber) {
        this.downloadAppVersionNumber = downloadAppVersionNumber;

        fireNotification("downloadAppVersionNumber");
    }

    public void setLastSuccessfulDownloadTimestamp(long lastSuccessfulDownloadTimestamp) {
        this.lastSuccessfulDownloadTimestamp = lastSuccessfulDownloadTimestamp;

        fireNotification("lastSuccessfulDownloadTimestamp");
    }

    public void setNextBackendUpdateCheckTimestamp(long nextBackendUpdateCheckTimestamp) {
        this.nextBackendUpdateCheckTimestamp = nextBackendUpdateCheckTimestamp;

        fireNotification("nextBackendUpdateCheckTimestamp");
    }

    public void setBackendSyncStatus(DataDownloader.DownloadStatus backendSyncStatus) {
        // Accepts null. A later writeToFile then fails on toString in the outer catch and writes
        // nothing.
        this.backendSyncStatus = backendSyncStatus;

        fireNotification("backendSyncStatus");
    }

    public void setAutoUpdatePanorama(boolean isDisabledAutoUpdatePanorama) {
        // The argument is stored as given. The dedicated event then carries the stored field, so
        // its payload always equals what isAutoUpdatePanorama returns.
        this.autoUpdatePanorama = isDisabledAutoUpdatePanorama;

        fireNotification("autoUpdatePanorama");

        // Posted after fireNotification, so observers of the dedicated event are reached last of
        // the three posts.
        NotificationCenter.defaultCenter().postNotification(this, autoUpdatePanoramaChangedEvent, autoUpdatePanorama);
    }

    public void setRangeRestriction(boolean isDisabledRangeDistriction) {
        // The argument is stored as given, then the same three-post sequence as
        // setAutoUpdatePanorama follows, ending with rangeRestrictionChangedEvent.
        this.rangeRestriction = isDisabledRangeDistriction;

        fireNotification("rangeRestriction");

        NotificationCenter.defaultCenter().postNotification(this, rangeRestrictionChangedEvent, rangeRestriction);
    }

    public void setCustomerLocationProviderEnabled(boolean isCustomerLocationProviderEnabled) {
        this.isCustomerLocationProviderEnabled = isCustomerLocationProviderEnabled;

        fireNotification("isCustomerLocationProviderEnabled");
    }

    public void setMapId(long mapId) {
        // Persisted as a long under the key mapId; defaults to 0 and is not changed by reset.
        this.mapId = mapId;

        fireNotification("mapId");
    }

    public void setSensorCalibrationTimestamp(long sensorCalibrationTimestamp) {
        this.sensorCalibrationTimestamp = sensorCalibrationTimestamp;
        fireNotification("sensorCalibrationTimestamp");
    }

    public void setShowMapDebugView(boolean showMapDebugView) {
        this.showMapDebugView = showMapDebugView;

        fireNotification("showMapDebugView");
    }


    public void setShowExploreDebugView(boolean showExploreDebugView) {
        this.showExploreDebugView = showExploreDebugView;

        fireNotification("showExploreDebugView");
    }

    public void setUseCustomerDataApi(boolean useCustomerDataApi) {
        this.useCustomerDataApi = useCustomerDataApi;

        fireNotification("useCustomerDataApi");
    }

    public void setFilterPanoramaPois(boolean filterPanoramaPois) {
        this.filterPanoramaPois = filterPanoramaPois;

        fireNotification("filterPanoramaPois");
    }

    public void setSensorProxyClassName(String sensorProxyClassName) {
        this.sensorProxyClassName = sensorProxyClassName;

        fireNotification("sensorProxyClassName");
    }

    public void setDebugNavigationSpeechEnabled(boolean isDebugNavigationSpeechEnabled) {
        this.isDebugNavigationSpeechEnabled = isDebugNavigationSpeechEnabled;

        fireNotification("isDebugNavigationSpeechEnabled");
    }

    public void setIsPauseNavigationTestWhileSpeakingEnabled(boolean isPauseNavigationTestWhileSpeakingEnabled) {
        this.isPauseNavigationTestWhileSpeakingEnabled = isPauseNavigationTestWhileSpeakingEnabled;

        fireNotification("isPauseNavigationTestWhileSpeakingEnabled");
    }

    public void setLogGPS(boolean logGPS) {
        this.logGPS = logGPS;

        fireNotification("logGPS");
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;

        fireNotification("termsAndConditionsAccepted");
    }

    public void setNavigationRiskAssumptionAccepted(boolean hasNavigationRiskAssumptionAccepted) {
        this.hasNavigationRiskAssumptionAccepted = hasNavigationRiskAssumptionAccepted;

        // This notification name has no trailing space, unlike the file key, so observers should
        // listen for this exact string.
        fireNotification("hasNavigationRiskAssumptionAccepted");
    }

    public void setUserProfilePicturePath(String userProfilePicturePath) {
        this.userProfilePicturePath = userProfilePicturePath;

        fireNotification("userProfilePicturePath");
    }

    public void setLowAccTimeGPS(long lowAccTimeGPS) {
        // The getter returns this value as a long; reset restores 5 * 1000.
        this.lowAccTimeGPS = lowAccTimeGPS;

        fireNotification("lowAccTimeGPS");
    }

    public void setLowAccDistanceGPS(int lowAccDistanceGPS) {
        // Takes an int, while getLowAccDistanceGPS returns it widened to float.
        this.lowAccDistanceGPS = lowAccDistanceGPS;

        fireNotification("lowAccDistanceGPS");
    }

    public void setHighAccTimeGPS(long highAccTimeGPS) {
        this.highAccTimeGPS = highAccTimeGPS;

        fireNotification("highAccTimeGPS");
    }

    public void setHighAccDistanceGPS(int highAccDistanceGPS) {
        // Takes an int, while getHighAccDistanceGPS returns float. Reset restores 2.
        this.highAccDistanceGPS = highAccDistanceGPS;

        fireNotification("highAccDistanceGPS");
    }

    public void setGpsTrackerTransmissionInterval(int gpsTrackerTransmissionInterval) {
        // Reset sets 60000 here; the field starts at 300000 on a fresh instance.
        this.gpsTrackerTransmissionInterval = gpsTrackerTransmissionInterval;

        fireNotification("gpsTrackerTransmissionInterval");
    }

    public void setIsGpsTrackerTransmissionEnabled(boolean isGpsTrackerTransmissionEnabled) {
        this.isGpsTrackerTransmissionEnabled = isGpsTrackerTransmissionEnabled;

        fireNotification("isGpsTrackerTransmissionEnabled");
    }

    public void setIsGpsTrackerEnabled(boolean isGpsTrackerEnabled) {
        this.isGpsTrackerEnabled = isGpsTrackerEnabled;

        fireNotification("isGpsTrackerEnabled");
    }

    public void setLocationSensorDistanceFilter(double locationSensorDistanceFilter) {
        // Saved as a double, so fractional values such as 0.5 survive a save and load.
        this.locationSensorDistanceFilter = locationSensorDistanceFilter;

        fireNotification("locationSensorDistanceFilter");
    }

    public void setClosestSegmentRangeInMeter(float closestSegmentRangeInMeter) {
        // In memory only. The notification key closestSegmentRangeInMeter has no matching file
        // key, so the value is lost on the next readFromFile.
        this.closestSegmentRangeInMeter = closestSegmentRangeInMeter;

        fireNotification("closestSegmentRangeInMeter");
    }

    public void setUseHeightMap(boolean useHeightMap){
        this.useHeightMap = useHeightMap;

        fireNotification("useHeightMap");
    }

    public void setWasTrackingRunningOnAppTerminate(boolean wasTrackingRunningOnAppTerminate){
        // Compares before assigning, so repeated calls with the same value post nothing and
        // observers hear only real transitions.
        if (this.wasTrackingRunningOnAppTerminate != wasTrackingRunningOnAppTerminate) {
            this.wasTrackingRunningOnAppTerminate = wasTrackingRunningOnAppTerminate;
            fireNotification("wasTrackingRunningOnAppTerminate");
        }
    }

    public void setVersionNumberLastRun(int versionNumberLastRun) {
        // Notifies on every call, even when the same version number is stored again.
        this.versionNumberLastRun = versionNumberLastRun;

        fireNotification("versionNumberLastRun");
    }

    public void setSkylineDetectionValues(String skylineDetectionValues) {
        // Stored unchanged; reset sets it back to the empty string.
        this.skylineDetectionValues = skylineDetectionValues;

        fireNotification("skylineDetectionValues");
    }

    public void setSkylineDetectionEnabled(boolean isSkylineDetectionEnabled) {
        // Defaults to true, and reset restores true.
        this.isSkylineDetectionEnabled = isSkylineDetectionEnabled;

        fireNotification("isSkylineDetectionEnabled");
    }

    public void setBeaconEnabled(boolean isBeaconEnabled) {
        // Not touched by resetUserSettingsToDefaultValues, so its value survives a reset.
        this.isBeaconEnabled = isBeaconEnabled;

        fireNotification("isBeaconEnabled");
    }
}
