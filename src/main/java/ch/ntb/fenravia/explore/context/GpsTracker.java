/*
 * Records GPS fixes from notifications into a per-day file and a pending "not sent" file, then
 * uploads the pending points to a user backend in chunks and keeps failed chunks on disk to retry
 * later. Location events reach trackCurrentLocation through notify, gain a map projection and a
 * height-map altitude, wait in an in-memory buffer, and are written to disk by background threads.
 * A timer, network changes and stopTracking call sendAllLocations, which resends the
 * failed-directory files first and then converts, deletes and sends the not-sent file.
 * startTracker must run before events are handled, because it creates the buffer and the locks
 * that the other methods synchronize on. getTodayPerformance reads the day file back for a
 * performance calculation.
 */
package ch.ntb.fenravia.explore.context;

import android.location.Location;
import android.os.AsyncTask;

import ch.ntb.fenravia.base.contracts.IPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.model.PerformanceGeoLocation;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.util.DateFormatter;
import ch.ntb.fenravia.explore.contracts.IHeightMapStrategy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @file GpsTracker.java
 * @brief gpsTracker class
 * 
 */

public class GpsTracker implements Notifiable{

    /**
     * Fixes wait here until more than locationBufferSize have arrived or the day changes; the list
     * is only touched inside locationBufferLock.
     */
    protected ArrayList<TrackedLocation> locationBuffer;
    protected Object locationBufferLock;
    /**
     * Set while sendAllLocations runs, so a timer tick, network change or stop that arrives
     * meanwhile skips sending instead of sending the same files twice.
     */
    private boolean savingInProgress;
    private String rootDirectoryPath;
    private String todayDirectoryPath;
    private String failedSentDirectoryPath;
    private String notSentFilePath;
    /**
     * Guards the not-sent file, so a save thread never appends to it while
     * trySendLocationsToUserBackend reads and deletes it.
     */
    private Object notSentFileLock;
    /**
     * Held while the failed directory is iterated; failed sends write new files into that
     * directory from the backend callbacks.
     */
    private Object sendFailedFilesLock;
    private Timer backendSendTimer;
    /**
     * Timestamp in ms of the last tracked fix, used to detect a change of day; -1 means none yet,
     * so the first fix after start is never treated as a new day.
     */
    private long previousDate;
    private boolean isTracking;
    private IHeightMapStrategy heightMapStrategy;
    /**
     * When set, old day files are kept and getTodayPerformance evaluates every file in the today
     * directory instead of only today's file.
     */
    boolean test = false;
    private File testFile;

    /**
     * Format of the "timestamp" field in every stored record; dateToUnixMs parses it back with the
     * same pattern.
     */
    public static final String TIMESTAMP_FORMAT_BACKEND = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";//for timestamps sending to backend
    /**
     * Uses dashes instead of colons in the time part, so the timestamp can be used in a file name.
     */
    public static final String FAILED_FILE_TIME_FORMAT = "yyyy-MM-dd'T'HH-mm-ss-SSS";//for failed files titles
    private static final String DAY_FORMAT = "yyyy-MM-dd";//for local files titles
    private static final String PERFORMANCE_BERECHNET = "performance_berechnet_";
    private String fileExtension = "txt";
    /**
     * Largest number of positions per backend request; SplitArray cuts larger arrays into pieces
     * of this size.
     */
    private static final int MAXIMUM_PACKAGE_SIZE = 200;
    /**
     * The buffer is flushed when its size goes above this value, so with 10 the 11th fix triggers
     * a write of 11 points.
     */
    protected int locationBufferSize = 10;

    public GpsTracker(){
        this.initTracker();
    }

    /**
     * Derives every storage path from the local root: <root>/gpsTracking/today for day files,
     * <root>/gpsTracking/failed for failed chunks, and <root>/gpsTracking/notSent.txt for pending
     * points. It is run by the constructor and again by startTracker.
     */
    public void initTracker(){
        FenraviaLog.i("initTracker", "");

        this.savingInProgress = false;

        final AppContext conf = AppContext.instance();
        //setting paths
        rootDirectoryPath = conf.getPathProvider().getLocalRootDirectory();
        //setup pathes and directories
        rootDirectoryPath = this.stringByAppendingPathComponent(rootDirectoryPath, "gpsTracking");
        todayDirectoryPath = this.stringByAppendingPathComponent(rootDirectoryPath, "today");
        IOService.defaultIO().createNeededDirectories(todayDirectoryPath);
        //for failed files
        failedSentDirectoryPath = this.stringByAppendingPathComponent(rootDirectoryPath, "failed");
        IOService.defaultIO().createNeededDirectories(failedSentDirectoryPath);
        //for not sent locations
        notSentFilePath = this.stringByAppendingPathComponent(rootDirectoryPath, "notSent");
        notSentFilePath = this.stringByAppendingPathExtension(notSentFilePath, fileExtension);

        heightMapStrategy = conf.getHeightMapStrategy();
    }

    /**
     * The isTracking guard makes a second call a no-op. Buffer and locks are created before
     * registerNotifications, because incoming location events and save threads need them. Old day
     * files are then cleared, the upload timer is started, and stored points are sent once right
     * away.
     */
    public void startTracker(){
        if (!isTracking()){
            isTracking = true;
            FenraviaLog.i("startTracker", "");

            this.initTracker();
            locationBuffer = new ArrayList<>();
            locationBufferLock = new Object();

            notSentFileLock = new Object();
            sendFailedFilesLock = new Object();

            previousDate = -1;

            this.deleteAllDayFilesExceptTodayFile();
            this.restartBackendTimer();
            this.sendAllLocations();
            this.registerNotifications();
        }
    }

    public void stopTracking(){
        FenraviaLog.i("stopTracker", "");

        isTracking = false;

        this.unregisterNotifications();
        this.stopBackendSendTimer();
        // A final send flushes stored locations; points still in locationBuffer are not written
        // first.
        this.handleBackendSendTimerElapsed(); //send remaining locations

        // The locks are kept so that save threads and send tasks still running can use them;
        // startTracker creates new ones.
        previousDate = -1;
    }

    /**
     * Joins with the platform separator, for example "/data/x" and "today" give "/data/x/today".
     */
    private  String stringByAppendingPathComponent(String base, String appendix){
        return base + File.separator + appendix;
    }

    private  String stringByAppendingPathExtension(String base, String appendix){
        return base + "." + appendix;
    }

    private boolean isTracking(){
        return isTracking;
    }

    /**
     * Only records while tracking, while the tracker preference is on and while the app is not
     * flagged as out of the explore range; null locations are ignored. For example, if
     * previousDate falls on the 1st and this fix on the 2nd, the buffer (without the new fix) is
     * flushed under the 1st's name. The new fix then starts the fresh buffer, and a thread is
     * started that deletes the 1st's day file.
     */
    private void trackCurrentLocation(Location location){
        if (isTracking() && AppContext.instance().getPreferences().isGpsTrackerEnabled() && !AppContext.instance().getAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE)){
            if(location != null) {
                long timestamp = location.getTime();
                // The day name comes from the fix's own time, not from the clock, so the file
                // choice follows the GPS timestamp.
                String dayStr = DateFormatter.UnixMsToDate(timestamp, DAY_FORMAT);
                GeoLocation geoLocation = GeoLocation.convertToGeoLocation(location);
                MapPointEvaluated evalMapPoint = AppContext.instance().getRoutingStrategy().evalPointOnMapAdvanced(geoLocation);
                double altHeightMap = this.heightMapStrategy.getHeightAtLocation(geoLocation);
                // The map evaluation and height lookup run here on the notifying thread, before
                // the lock is taken.
                TrackedLocation trackedLocation = new TrackedLocation(geoLocation, location, evalMapPoint);
                trackedLocation.setAltHeightMap(altHeightMap);

                boolean isOtherDay = false;
                if(previousDate > 0) {
                    String previousDayStr = DateFormatter.UnixMsToDate(previousDate, DAY_FORMAT);
                    if (!dayStr.equals(previousDayStr)) {
                        isOtherDay = true;
                        dayStr = previousDayStr;
                    }
                }

                //save stuff
                synchronized (locationBufferLock){
                    if(!isOtherDay) {
                        locationBuffer.add(trackedLocation);
                    }
                    if(locationBuffer.size() > locationBufferSize || isOtherDay){
                        // A copy goes to the save thread so that the buffer can be cleared and
                        // reused right away while the copy is written.
                        ArrayList<TrackedLocation> locationsToSave = (ArrayList<TrackedLocation>)locationBuffer.clone();
                        locationBuffer.clear();
                        saveLocationsToFile(locationsToSave, dayStr);
                    }
                    if(isOtherDay){
                        locationBuffer.add(trackedLocation);
                        deleteDayLocationsFile(dayStr);
                    }
                }
                previousDate = timestamp;

            }
        }
    }

    /**
     * Cancels any running timer first, so at most one timer is scheduled. A new one starts only if
     * tracking and transmission are enabled and there is a network connection; otherwise sending
     * waits for the next network or preference notification. The interval from the preferences is
     * used both as the first delay and as the period.
     */
    private void restartBackendTimer(){
        this.stopBackendSendTimer();

        final AppContext conf = AppContext.instance();
        FenraviaPreferences uc = conf.getPreferences();

        if (uc.isGpsTrackerEnabled() && uc.isGpsTrackerTransmissionEnabled() && conf.getAppState().hasNetworkConnection()) {
            int backendSendInterval = uc.getGpsTrackerTransmissionInterval();
            FenraviaLog.i("gpsTrackerTransmissionInterval: %d [ms]", backendSendInterval);
            backendSendTimer = new Timer();
            backendSendTimer.scheduleAtFixedRate( new TimerTask() {
                public void run() {
                    handleBackendSendTimerElapsed();
                }
            }, backendSendInterval, backendSendInterval);
        }
    }

    /**
     * Rebuilds the timer for the new connection state and sends stored points on an AsyncTask, so
     * file and network work stays off the notifying thread.
     */
    private void handleNetworkStatusChanged(){
        this.restartBackendTimer();

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                sendAllLocations();
                return null;
            }
        };
        asyncTask.execute();
    }

    private void handleBackendSendTimerElapsed(){
        this.sendAllLocations();
    }

    /**
     * Checked again by each send method, because the timer and the AsyncTask can fire after a
     * preference or connection state has changed.
     */
    private boolean canSendLocations(){
        final AppContext conf = AppContext.instance();
        FenraviaPreferences ds = conf.getPreferences();
        AppState state = conf.getAppState();
        return (ds.isGpsTrackerEnabled() && ds.isGpsTrackerTransmissionEnabled() && state.hasNetworkConnection());
    }

    /**
     * The failed files go first, so older data is retried before the current pending points;
     * failures in either step only write new failed files, which wait for the next call.
     */
    private void sendAllLocations(){
        FenraviaLog.i("sendAllLocations");
        if(!savingInProgress) {
            savingInProgress = true;
            this.trySendFailedFilesToUserBackend();
            this.trySendLocationsToUserBackend();
            savingInProgress = false;
        }
    }

    private void stopBackendSendTimer(){
        if(backendSendTimer != null){
            backendSendTimer.cancel();
            backendSendTimer = null;
        }
    }

    public void trySendLocationsToUserBackend_DEBUG_ONLY() {
        trySendLocationsToUserBackend();
    }
    /**
     * The not-sent file is deleted right after it is read and before anything is sent, so its
     * points are either uploaded or rewritten as failed files by the callback, never sent again
     * from here. The JSON array text comes from todayFileToJsonText; a missing user email is sent
     * as an empty name.
     */
    private void trySendLocationsToUserBackend(){
        if(!this.canSendLocations()){
            FenraviaLog.i("!canSendLocations", "");
            return;
        }

        FenraviaLog.d("start");

        File toDayFile = new File(notSentFilePath);

        if(toDayFile.exists()){
            synchronized (this.notSentFileLock){
                String text = null;
                if(toDayFile != null) {
                    try {
                        text = this.todayFileToJsonText(toDayFile);
                    } catch (IOException e) {
                        FenraviaLog.e(e, "", "");
                    }
                }
                toDayFile.delete();
                // An empty text means the file could not be read, so nothing is parsed or sent.
                if(text != null && !text.equals("")) {
                    String username = AppContext.instance().getPreferences().getUserProfileEmail();
                    if (username == null)
                        username = "";
                    JSONArray positions = null;
                    try {
                        positions = new JSONArray(text);
                    } catch (JSONException e) {
                        FenraviaLog.e(e, "", "");
                    }
                    // Only the file name, "notSent.txt", is passed, and it is used only in the log
                    // message of the callback.
                    this.trySendLocations(positions, username, this.lastPathComponent(notSentFilePath));
                }
            }
        }
        FenraviaLog.d("end");
    }

    public void trySendFailedFilesToUserBackend_DEBUG_ONLY() {
        trySendFailedFilesToUserBackend();
    }
    /**
     * Each failed file holds one JSON object with "user" and "positions", as written by the
     * callback in trySendLocations. The file is deleted before it is resent, so a chunk that fails
     * again comes back as a new file with a new timestamp name instead of piling up.
     */
    private void trySendFailedFilesToUserBackend(){
        if(!this.canSendLocations()){
            FenraviaLog.d("cant send locations");
            return;
        }

        FenraviaLog.d("start");

        synchronized (sendFailedFilesLock){
            File notSentDirectory = new File(failedSentDirectoryPath);

            if(notSentDirectory != null && notSentDirectory.exists()) {
                File[] filesArray = notSentDirectory.listFiles();
                for(File file : filesArray) {
                    String filePath = this.stringByAppendingPathComponent(failedSentDirectoryPath, file.getName());

                    String text = null;
                    try {
                        text = fileToText(file);
                    } catch (IOException e) {
                        FenraviaLog.e(e, "", "");
                    }

                    file.delete();

                    String username = null;
                    JSONArray positions = null;
                    try {
                        JSONObject jsonobj = new JSONObject(text);
                        username = jsonobj.getString("user");
                        positions = jsonobj.getJSONArray("positions");
                    } catch (JSONException e) {
                        FenraviaLog.e(e,"","");
                    }

                    this.trySendLocations(positions, username, filePath);
                }
            }
        }
        FenraviaLog.d("end");
    }

    /**
     * Nothing is sent for a null or empty array or a null user. Each chunk becomes a separate
     * request with its own callback; the callback for a failed request writes that chunk alone as
     * a new file in the failed directory, so a partial failure only keeps the chunks that failed.
     */
    private void trySendLocations(JSONArray locations, String username, final String description) {
        if(locations == null || locations.length() == 0){
            FenraviaLog.d("no locations defined");
            return;
        }

        if(username == null){
            FenraviaLog.d("username not defined");
            return;
        }

        List<JSONArray> chunks = this.SplitArray(locations, MAXIMUM_PACKAGE_SIZE);
        for(final JSONArray chunk : chunks) {
            final JSONArray finalChunk = chunk;
            IUserBackendProxy bp = AppContext.instance().getUserBackendProxyInstance();
            String publicKey = AppContext.instance().getFenraviaConfiguration().getPublicKey();

            IUserBackendProxy.IUserBackendProxyCallback callback = new IUserBackendProxy.IUserBackendProxyCallback() {
                @Override
                public void evaluateRequest(IUserBackendProxy.UserBackendProxyCallbackArgs args) {

                    if(!args.isRequestSuccessful()) {
                        //getting data and uuid for file title
                        long dateLng = System.currentTimeMillis();
                        String timeStamp = DateFormatter.UnixMsToDate(dateLng, FAILED_FILE_TIME_FORMAT);
                        String universalIdent = AppContext.instance().getUserIdent();

                        // The file name is the current time plus the user ident, for example
                        // "2024-...T10-15-30-123_<ident>.txt", so files written within the same
                        // millisecond by the same user share a name.
                        String failedFilePath = stringByAppendingPathComponent(failedSentDirectoryPath, String.format("%s_%s", timeStamp, universalIdent));
                        failedFilePath = stringByAppendingPathExtension(failedFilePath, fileExtension);

                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("user", username);
                            jsonobj.put("positions", finalChunk);
                        } catch (JSONException e) {
                            FenraviaLog.e(e, "", "");
                        }

                        String jsonData = jsonobj.toString();

                        File notSentFile = new File(failedFilePath);
                        IOService.defaultIO().createNeededDirectories(notSentFile.getAbsolutePath());
                        // appendToFile appends, so a file with an existing name would receive a
                        // second JSON object.
                        appendToFile(notSentFile, jsonData);
                        FenraviaLog.d("sending locations (%d) failed, %s", finalChunk.length(), description);
                    } else {
                        FenraviaLog.d("sending locations (%d) succeeded, %s", finalChunk.length(), description);
                    }
                }

                @Override
                public void startRequest(IUserBackendProxy.UserBackendProxyCallbackArgs args) {
                }
            };

            bp.sendLocations(username, finalChunk, publicKey, callback);

        }
    }

    /**
     * Returns the text after the last separator, for example "/a/b/notSent.txt" gives
     * "notSent.txt"; a null, empty or separator-free path, or one ending in a separator, is
     * returned unchanged.
     */
    private String lastPathComponent(String notSentFilePath) {
        String endString = notSentFilePath;
        if(notSentFilePath != null && !notSentFilePath.equals("") && notSentFilePath.contains(File.separator)){
            int pos = notSentFilePath.lastIndexOf(File.separator);

            if(pos+1 < notSentFilePath.length()) {
                endString = notSentFilePath.substring(pos + 1, notSentFilePath.length());
            }
        }
        return endString;


    }

    /**
     * Arrays of up to maximumPackageSize entries are returned as the only element, without
     * copying. Larger ones are cut in order, so for example 450 entries with a size of 200 give
     * parts of 200, 200 and 50. Entries that are not JSON objects are logged and dropped from the
     * result.
     */
    private static List<JSONArray> SplitArray(JSONArray locations, int maximumPackageSize) {
        List<JSONArray> splittedArrays = new ArrayList<JSONArray>();
        if(locations.length() <= maximumPackageSize){
            splittedArrays.add(locations);
        }else{

            ArrayList<JSONObject> locationsList = new ArrayList<JSONObject>();
            for(int i = 0; i < locations.length(); i++) {
                try {
                    locationsList.add(locations.getJSONObject(i));
                } catch (JSONException e) {
                    FenraviaLog.e(e,"","");
                }
            }

            while(locationsList.size() > 0) {
                JSONArray split = new JSONArray();
                int posToGo = Math.min(maximumPackageSize, locationsList.size());

                for(int j = 0; j < posToGo; j++) {
                    split.put(locationsList.remove(0));
                }

                splittedArrays.add(split);
            }
        }
        return splittedArrays;
    }

    /**
     * Runs on a new thread so the caller, which holds locationBufferLock, does not wait for disk
     * I/O. Every point is written to the day file, and also to the not-sent file when transmission
     * is enabled at the time of writing. Points recorded while transmission is off are therefore
     * never uploaded.
     */
    private void saveLocationsToFile(final ArrayList<TrackedLocation> locationsToSave, final String dayString){
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {

                String dayFilePath = stringByAppendingPathComponent(todayDirectoryPath, dayString);
                dayFilePath = stringByAppendingPathExtension(dayFilePath, fileExtension);
                final File file = new File(dayFilePath);

                appendLocationsToFile(file);

                synchronized (notSentFileLock){
                    //only save in notSentFilePath if transmission is  enabled
                    if(AppContext.instance().getPreferences().isGpsTrackerTransmissionEnabled()){
                        File notSentFile = new File(notSentFilePath);
                        appendLocationsToFile(notSentFile);
                    }
                }
            }

            // A record gets map coordinates, way type and way id only when the evaluation found a
            // projection whose segment has an owner way; otherwise the plain record without "map"
            // is written.
            private void appendLocationsToFile(File notSentFile) {
                for (TrackedLocation trackedLocation : locationsToSave) {
                    MapPointEvaluated evalMapPoint = trackedLocation.getEvalMapPoint();
                    MapWaySegmentProjectionResult closestProjection = null;
                    MapWay mapWay = null;

                    if(evalMapPoint != null) {
                        closestProjection = evalMapPoint.getClosestProjection();
                        if (closestProjection != null && closestProjection.getWaySegment() != null) {
                            mapWay = closestProjection.getWaySegment().getOwner();
                        }
                    }

                    if(evalMapPoint != null && mapWay != null) {
                        appendToFile(notSentFile, locationToBackendStringWithMapInfo(trackedLocation, closestProjection, mapWay));
                    } else {
                        appendToFile(notSentFile, locationToBackendString(trackedLocation));
                    }
                }
            }
        });
        thr.start();
    }

    /**
     * Builds the same path as saveLocationsToFile; it uses the literal "txt", which matches
     * fileExtension.
     */
    private void deleteDayLocationsFile(final String dayString){
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                String dayFilePath = stringByAppendingPathComponent(todayDirectoryPath, dayString);
                dayFilePath = stringByAppendingPathExtension(dayFilePath, "txt");
                File file = new File(dayFilePath);
                if (file.exists())
                    file.delete();
            }
        });
        thr.start();
    }

    /**
     * Keeps only today's file by clock date in the today directory, so the day file never holds
     * more than the current day. When test is set, all files are kept.
     */
    private void deleteAllDayFilesExceptTodayFile(){
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                File today = getTodayFile();
                IOService.defaultIO().createNeededDirectories(today.getAbsolutePath());
                if(!test) {
                    final File todayDirectory = new File(todayDirectoryPath);
                    for (File file : todayDirectory.listFiles()) {
                        if (!file.getName().equals(today.getName())) {
                            file.delete();
                        }
                    }
                }
            }
        });
        thr.start();
    }

    /**
     * Uses the device clock, not GPS time, so near midnight it can name a different day than
     * trackCurrentLocation chose for the latest fixes.
     */
    private File getTodayFile(){
        String dayString = DateFormatter.UnixMsToDate(System.currentTimeMillis(), DAY_FORMAT);
        String fileName = stringByAppendingPathExtension(dayString, fileExtension);
        String dayFilePath = stringByAppendingPathComponent(todayDirectoryPath, fileName);
        File file = new File(dayFilePath);
        return file;
    }

    /**
     * Opens the file in append mode on each call and creates it if it is missing; any exception is
     * logged and the text is lost.
     */
    private void appendToFile(File file, String sb) {
        try {
            BufferedWriter bos = new BufferedWriter(new FileWriter(file, true));
            bos.write(sb);
            bos.flush();
            bos.close();
        } catch(Exception e) {
            FenraviaLog.e(e, "", "");
        }
    }

    /**
     * Parses the day file into performance points. Missing "lat", "lon" or "alt" values come out
     * as NaN, while a missing "acc" becomes 0. Entries that are not objects are logged and
     * skipped, and a file that is missing or cannot be parsed gives an empty list.
     */
    private ArrayList<PerformanceGeoLocation> readTodayFileToPerformanceGeoLocations(File file) throws IOException{
        JSONArray positions = this.getJsonArray(file);
        ArrayList<PerformanceGeoLocation> locations = new ArrayList<PerformanceGeoLocation>();
        if(positions != null) {
            for (int i = 0; i < positions.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = positions.getJSONObject(i);
                } catch (JSONException e) {
                    FenraviaLog.e(e, "i : %d", i);
                }
                if(jsonObject != null){

                    String timeString = jsonObject.optString("timestamp");
                    long ms = dateToUnixMs(timeString, TIMESTAMP_FORMAT_BACKEND);
                    PerformanceGeoLocation performanceGeoLocation = new PerformanceGeoLocation(jsonObject.optDouble("lat"), jsonObject.optDouble("lon"), jsonObject.optDouble("alt"), ms, jsonObject.optDouble("acc", 0));
                    locations.add(performanceGeoLocation);
                }
            }
        }

        return locations;
    }

    /**
     * Returns null when the file does not exist or its text is not a valid JSON array; in the
     * second case the text is logged.
     */
    private JSONArray getJsonArray(File file) throws IOException{
        JSONArray positions = null;
        if(file.exists()) {
            final String text = this.todayFileToJsonText(file);
            try {
                positions = new JSONArray(text);
            } catch (JSONException e) {
                FenraviaLog.e(e, "", "");
                FenraviaLog.e("text: %s", text);
            }
        }
        return positions;
    }

    /**
     * Lines are joined without separators; since failed files hold one JSON object, dropping the
     * line breaks does not change their meaning.
     */
    private String fileToText(File file) throws IOException{
        StringBuilder builder = new StringBuilder();
        if(file.exists()) {
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                }
            } finally {
                reader.close();
            }
        }
        return builder.toString();
    }

    /**
     * Each stored record starts with a line break, so the file reads as an empty first line
     * followed by one record per line. For "\n{a}\n{b}" the lines are "", "{a}" and "{b}"; a comma
     * goes before a line only when the line before it was not empty, which gives "[{a},{b}]". A
     * missing file gives "" rather than "[]".
     */
    private String todayFileToJsonText(File file) throws IOException{
        StringBuilder builder = new StringBuilder();
        if(file.exists()) {
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                String previousLine = "";
                String line = reader.readLine();
                builder.append("[");
                while(line != null) {
                    if(!previousLine.equals("")){
                        builder.append(",");
                    }
                    builder.append(line);
                    previousLine = line;
                    line = reader.readLine();
                }
                builder.append("]");
            } finally {
                reader.close();
            }
        }
        return builder.toString();
    }

    /**
     * In test mode every file without PERFORMANCE_BERECHNET in its name is evaluated, and only the
     * result for the last file listed is returned. Otherwise today's file by clock date is used.
     * On a read error the calculator receives null instead of a list.
     */
    public PerformanceCalculatorResult getTodayPerformance() {

        System.currentTimeMillis();

        PerformanceCalculatorResult performanceCalculatorResult = null;

        IPerformanceCalculatorStrategy performance = AppContext.instance().performanceCalculator();

        if(test){
            File todayFolder = new File(todayDirectoryPath);

            if(todayFolder != null && todayFolder.exists()) {
                File[] files = todayFolder.listFiles();
                for (File f : files) {
                    System.currentTimeMillis();
                    if (!f.getName().contains(PERFORMANCE_BERECHNET)) {
                        ArrayList<PerformanceGeoLocation> todaysLocations = null;
                        try {
                            todaysLocations = readTodayFileToPerformanceGeoLocations(f);
                        } catch (IOException e) {
                            FenraviaLog.e(e,"","");
                        }
                        performanceCalculatorResult = performance.calculatePerformanceWithLocations(todaysLocations);
                    }
                }
            }
        } else {
            ArrayList<PerformanceGeoLocation> todaysLocations = null;
            try {
                File todayFile = this.getTodayFile();
                todaysLocations = readTodayFileToPerformanceGeoLocations(todayFile);
            } catch (IOException e) {
                FenraviaLog.e(e,"","");
            }
            performanceCalculatorResult = performance.calculatePerformanceWithLocations(todaysLocations);
        }

        return performanceCalculatorResult;
    }

    /**
     * A null locale formats without localization, so decimals always use a dot and the record
     * stays valid JSON. The leading line break puts each record on its own line, which
     * todayFileToJsonText relies on. Latitude, longitude and accuracy get six decimals; both
     * altitudes get two.
     */
    public static String locationToBackendString(TrackedLocation trackedLocation){
        Location location = trackedLocation.getLocation();
        Locale locale = null;
        return String.format(locale, "\n{\"lat\":%f ,\"alt\":%.2f ,\"lon\":%f,\"timestamp\":\"%s\",\"acc\":%f,\"althm\":%.2f}",
                location.getLatitude(), location.getAltitude(), location.getLongitude(), DateFormatter.UnixMsToDate(location.getTime(), TIMESTAMP_FORMAT_BACKEND), location.getAccuracy(), trackedLocation.getAltHeightMap());
    }

    /**
     * Same record as locationToBackendString plus a "map" object with the integer map coordinates
     * of the projected point, the way type and the way's external id. The caller has to pass a
     * non-null projection and way.
     */
    public static String locationToBackendStringWithMapInfo(TrackedLocation trackedLocation, MapWaySegmentProjectionResult closestProjection, MapWay mapWay){
        Locale locale = null;
        Location location = trackedLocation.getLocation();
        return String.format(locale, "\n{\"lat\":%f ,\"alt\":%.2f ,\"lon\":%f,\"timestamp\":\"%s\",\"acc\":%f,\"althm\":%.2f,\"map\":{\"x\":%d,\"y\":%d,\"type\":\"%s\",\"id\":\"%s\"}}",
                location.getLatitude(), location.getAltitude(), location.getLongitude(), DateFormatter.UnixMsToDate(location.getTime(), TIMESTAMP_FORMAT_BACKEND),
                location.getAccuracy(), trackedLocation.getAltHeightMap(), closestProjection.getMapPoint().getMapX(), closestProjection.getMapPoint().getMapY(),
                mapWay.getWayType(), mapWay.getWayExternalIdent());
    }

    /**
     * Uses the default locale of the device for parsing, with the same pattern that formatted the
     * string.
     */
    private static long dateToUnixMs(String date, String dateFormat){
        DateFormat sdf2 = new SimpleDateFormat(dateFormat);
        Date frmDate = null;
        try {
            frmDate = sdf2.parse(date);
        } catch (ParseException e) {
            FenraviaLog.e(e,"","");
        }
        return frmDate.getTime();
    }

    //Notifiable
    @Override
    public void notify(FenraviaNotification notify) {
        // The events dispatched here are the ones registered in registerNotifications. A location
        // event carries the Location as its info; the three preference events only rebuild the
        // timer, because they change whether and how often sending happens.
        if (notify.getId().equals("currentGpsLocationChangedEvent")) {
            this.trackCurrentLocation((Location) notify.getInfo());
        } else if (notify.getId().equals(AppState.networkStatusChangedEvent)) {
            this.handleNetworkStatusChanged();
        } else if (notify.getId().equals("gpsTrackerTransmissionInterval")){
            this.restartBackendTimer();
        } else if (notify.getId().equals("isGpsTrackerEnabled")){
            this.restartBackendTimer();
        } else if (notify.getId().equals("isGpsTrackerTransmissionEnabled")){
            this.restartBackendTimer();
        }
    }

    private void unregisterNotifications(){
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    /**
     * unregisterNotifications runs first, so that calling this again does not register the same
     * ids twice.
     */
    private void registerNotifications(){
        unregisterNotifications();

        NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(AppState.networkStatusChangedEvent, this);

        NotificationCenter.defaultCenter().addObserver("gpsTrackerTransmissionInterval", this);
        NotificationCenter.defaultCenter().addObserver("isGpsTrackerEnabled", this);
        NotificationCenter.defaultCenter().addObserver("isGpsTrackerTransmissionEnabled", this);
    }

    /**
     * Holds one fix: the raw platform Location used for the stored record, its GeoLocation form,
     * the routing evaluation used for the map fields, and the height-map altitude, which is set
     * after construction.
     */
    private class TrackedLocation{

        private GeoLocation geoLocation;
        private MapPointEvaluated evalMapPoint;
        private Location location;
        private double altHeightMap;

        TrackedLocation(GeoLocation geoLocation, Location location, MapPointEvaluated evalMapPoint){
            this.geoLocation = geoLocation;
            this.location = location;
            this.evalMapPoint = evalMapPoint;
        }

        public double getAltHeightMap()
        {
            return this.altHeightMap;
        }

        public void setAltHeightMap( double altHeightMap )
        {
            this.altHeightMap = altHeightMap;
        }

        public GeoLocation getGeoLocation(){
            return geoLocation;
        }

        public MapPointEvaluated getEvalMapPoint(){
            return evalMapPoint;
        }

        public Location getLocation(){
            return location;
        }
    }

}
