/*
 * Simulates a GPS receiver for navigation tests by turning the current route into a sequence of
 * fake locations and feeding them, one every 100 ms, to the app's location listener.
 * startTestWithRoute samples each route segment into TestPoints and tags points on the first lift
 * and first slope, along with points where a signal loss is staged. A startup Timer then starts,
 * after 2 s, a repeating task timer that walks through the points. Locations reach the app either
 * through an Android mock provider or by calling onLocationChanged directly, which records the
 * location, marks GPS as found and posts currentGpsLocationChangedEvent. Playback starts paused
 * and only advances after resumeTest; the synchronized methods share the index and the pause,
 * suspended and standstill flags between callers and the timer threads. Subclasses override the
 * protected hooks to switch on random offsets, off-route excursions, a lost signal, a standstill
 * or a start delay.
 */
package ch.ntb.fenravia.explore.dbg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.MLocationListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestLocationListeners
{
    /**
     * Extends MLocationListener so it can stand in for the real listener; currentBestLocation is
     * inherited from it.
     */
    public static class NavigationTest extends MLocationListener implements ITestLocationListener
    {
        /**
         * Returns a uniformly distributed value in [min, max), since Math.random() yields [0, 1);
         * e.g. min -100, max 100 and a draw of 0.25 give -50.
         */
        protected static double random(double min, double max)
        {
            return (max - min) * Math.random() + min;
        }
        
        /**
         * Target spacing between sampled points along a segment, in the unit of the segment's
         * length; see the point count in startTestWithRoute.
         */
        private static final int testInterpolationDistance = 30;
        /**
         * A negative start index is clamped to 0, so playback starts at the first point.
         */
        private static final int testStartIndex = -1;
        private static final int testStopIndex = -1;
        /**
         * Period of the task timer in milliseconds, so the simulated position moves one point
         * every 100 ms.
         */
        private static final int testStepIntervalTime = 100;
        
        private static final int testStepEdgeChangeDelayTime = 0;

        /**
         * Static, so every NavigationTest instance shares it; activateGPS reassigns it and
         * getLocation stamps it on each Location it builds.
         */
        private static String providerName = "NavigationTestSensorProxy" + "_Mock";
        private List<TestPoint> points;
        /**
         * Index into points of the last played point; each timer tick increments it before
         * reading.
         */
        private int currentIndex;
        /**
         * When true, ticks neither advance nor propagate, unless standstill is set.
         */
        private boolean pause = false;
        /**
         * Set for 5 s after a lost-location point; ticks keep advancing but stop propagating.
         */
        private boolean suspended = false;
        /**
         * Set for 8 s on the first slope; ticks re-send the current location without advancing.
         */
        private boolean standstill = false;
        /**
         * Selects delivery through a LocationManager test provider instead of a direct
         * onLocationChanged call; reset to false when setting up the provider fails.
         */
        private boolean useMockProviderIfPossible = false;
        /**
         * One-shot timer that starts taskTimer 2 s after a test starts.
         */
        private Timer startupTimer;
        private Timer taskTimer;
        /**
         * Position built in the constructor, used when no location exists yet and restored by
         * stopTest.
         */
        private Location defaultLocation;
        private TestPoint previousTestPoint;
        
        /**
         * The hooks below return false or fixed ranges here; subclasses override them to switch on
         * the matching behaviour in startTestWithRoute and handleTaskTimerElapsed.
         */
        protected boolean useRandomShiftedLocations()
        {
            return false;
        }
        /**
         * Random shift of up to 0.0011 either way, added to a point's latitude when
         * useRandomShiftedLocations is true.
         */
        protected double randomOffsetLat()
        {
            return random(-0.0011, 0.0011);
        }
        protected double randomOffsetLon()
        {
            return random(-0.0011, 0.0011);
        }
        /**
         * Random altitude shift between -100 and 100 added to each point.
         */
        protected double randomOffsetAlt()
        {
            return random(-100, 100);
        }
        /**
         * Enables shifting points from step 51 on away from the route; see startTestWithRoute.
         */
        protected boolean useOutOfMarkedSlopeLocations()
        {
            return false;
        }
        /**
         * When true, the off-route shift lasts to the end of the route; otherwise only steps 51 to
         * 69 are shifted.
         */
        protected boolean keepOutOfMarkedSlopes()
        {
            return false;
        }
        /**
         * Enables the staged signal loss at points flagged isLostLocationPoint.
         */
        protected boolean triggerLostLocationEvent()
        {
            return false;
        }
        /**
         * Enables the 8 s standstill at the start and end of the first slope.
         */
        protected boolean triggerStandstillEvent()
        {
            return false;
        }        

        /**
         * Delivers currentBestLocation, either through the mock test provider, which hands it back
         * to this listener via the update request made in activateGPS, or directly through
         * onLocationChanged.
         */
        @SuppressWarnings("deprecation")
        protected void propagateLocation()
        {
            if (useMockProviderIfPossible) {
                LocationManager lm = (LocationManager)AppContext.instance().getAndroidContext().
                        getSystemService(Context.LOCATION_SERVICE);
                lm.setTestProviderLocation(providerName, currentBestLocation);
            }
            else {
                onLocationChanged(currentBestLocation);
            }
        }

        /**
         * Reached directly from propagateLocation or from LocationManager when the mock provider
         * is in use; the location is the payload of the posted event.
         */
        @Override
        public void onLocationChanged(Location location)
        {
            currentBestLocation = location;
            AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.FOUND);
            NotificationCenter.defaultCenter().
                    postNotification(this, "currentGpsLocationChangedEvent", location);
        }

        /**
         * Sets status SEARCHING, picks the provider name, falls back to defaultLocation if nothing
         * is known yet, optionally installs the mock provider and then posts one propagation after
         * getStartDelay() ms. The time and distance arguments are only passed on to the retry.
         */
        @SuppressLint("NewApi")
        @Override
        public void activateGPS(long time, float distance)
        {
            FenraviaLog.i("activate GPS", "");
            AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.SEARCHING);

            if (useMockProviderIfPossible) {
                providerName = "NavigationTestSensorProxy" + "_Mock";
            }
            else {
                providerName = LocationManager.GPS_PROVIDER;
            }

            // Ensures propagateLocation has a location to send even before any test has started.
            if (currentBestLocation == null) {
                currentBestLocation = defaultLocation;
            }

            if (useMockProviderIfPossible) {
                LocationProvider provider = null;
                LocationManager lm = (LocationManager)AppContext.instance().getAndroidContext().
                        getSystemService(Context.LOCATION_SERVICE);
                // A lookup failure is only logged; provider then stays null and a new test
                // provider is added.
                try {
                    provider = lm.getProvider(providerName);
                }
                catch (Throwable tr) {
                    FenraviaLog.e("%s", tr.getMessage());
                }
                try {
                    if (provider == null) {
                        // Registers a provider that needs no network, satellite or cell and has no
                        // cost, reports no altitude, but supports speed and bearing.
                        lm.addTestProvider(providerName,
                                           false,
                                           false,
                                           false,
                                           false,
                                           false,
                                           true,
                                           true,
                                           0,
                                           5);
                        // Requests updates every 1 ms with no distance threshold, so each location
                        // set on the test provider comes back to onLocationChanged.
                        lm.requestLocationUpdates(providerName, 1, 0, this);
                    }
                    lm.setTestProviderEnabled(providerName, true);
                }
                catch (Exception e) {
                    // On any failure the mock path is dropped and activation is rerun with the
                    // plain GPS provider name, so locations go straight to onLocationChanged;
                    // after that nested call returns, this call still posts its own delayed
                    // propagation below.
                    FenraviaLog.e("%s", e.getMessage());
                    useMockProviderIfPossible = false;
                    activateGPS(time, distance);
                }
            }
            // new Handler() binds to the calling thread's Looper, so activateGPS must run on a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    propagateLocation();
                }
            }, getStartDelay());
        }

        /**
         * Removes the mock provider if one is in use, stops any running test and sets status
         * READY; errors during removal are only logged, so the test is still stopped.
         */
        @Override
        public void deactivateGPS()
        {
            FenraviaLog.i("deactivate GPS", "");
            try {
                if (useMockProviderIfPossible) {
                    LocationManager lm = (LocationManager)AppContext.instance().getAndroidContext().
                            getSystemService(Context.LOCATION_SERVICE);
                    lm.removeTestProvider(providerName);
                }
            }
            catch (Throwable tr) {
                FenraviaLog.e("%s", tr.getMessage());
            }
            stopTest();
            AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.READY);
        }

        /**
         * Plays back the route currently held by AppContext; a null route leaves no points, and
         * nothing is scheduled.
         */
        @Override
        synchronized public void startTest()
        {
            startTestWithRoute(AppContext.instance().getCurrentRoute());
        }

        /**
         * Cancels a pending startup and the repeating task timer, pauses playback and restores
         * defaultLocation as the current location.
         */
        @Override
        synchronized public void stopTest()
        {
            FenraviaLog.i("%s", "stopTest");
            if (startupTimer != null) {
                startupTimer.cancel();
                startupTimer = null;
            }
            stopTaskTimer();
            pauseTest();
            currentBestLocation = defaultLocation;
        }

        @Override
        synchronized public void pauseTest()
        {
            FenraviaLog.i("%s", "pauseTest");
            pause = true;
        }

        /**
         * Clears pause so the next timer tick advances; ResumeTestTask calls this from a Timer
         * thread, and synchronization makes the change visible to the task timer.
         */
        @Override
        synchronized public void resumeTest()
        {
            FenraviaLog.i("%s", "resumeTest");
            pause = false;
        }

        /**
         * Builds the point list from the route and starts playback paused. It is not synchronized
         * itself; startTest calls it while holding the lock.
         */
        protected void startTestWithRoute(Route route)
        {
            // Stopping first cancels the timers of an earlier run, so only one task timer walks
            // the new points.
            stopTest();
            pause = true;
            suspended = false;
            standstill = false;
            points = new LinkedList<TestPoint>();
            currentIndex = testStartIndex;
            currentIndex = currentIndex < 0 ? 0 : currentIndex;
            // Tracks the largest shift applied to any point, used only for the debug log below.
            double maximumDistance = Double.MIN_VALUE;
            boolean lostLocationPointSet = false;
            GraphEdge firstLift = null;
            GraphEdge firstSlope = null;
            int stepOnRouteCounter = 1;
            if (route != null) {
                // The first pass finds the first lift edge and the first slope, taken as the first
                // edge that is neither a lift nor a connection nor a POI connection.
                for (GraphEdge edge : route.getEdges()) {
                    if (edge.getWay().isLift()) {
                        if (firstLift == null) {
                            firstLift = edge;
                        }
                    }
                    else {
                        if (firstSlope == null) {
                            if (   !edge.getWay().isConnection()
                                && !edge.getWay().isPoiConnection()) {
                                firstSlope = edge;
                            }
                        }
                    }
                }
                int edgeIndex;
                for (edgeIndex = 0; edgeIndex < route.getEdges().size(); edgeIndex++) {
                    GraphEdge edge = route.getEdges().get(edgeIndex);
                    List<TestPoint> stepsOnEdge = new ArrayList<>();
                    int stepOnEdgeCounter = 1;
                    for (MapWaySegment segment : edge.getSegments()) {
                        // Number of pieces for linear interpolation: the length divided by 30,
                        // rounded, and at least 3; e.g. a length of 100 gives 3, and a length of
                        // 40 gives 1, which is raised to 3.
                        int numberOfInterpolationPoints = (int)Math.round(segment.length() / testInterpolationDistance);
                        if (numberOfInterpolationPoints < 3) {
                            numberOfInterpolationPoints = 3;
                        }
                        List<MapPoint> ip = segment.interpolateLinearByNumberOfSegments(numberOfInterpolationPoints);
                        for (MapPoint mapPoint : ip) {
                            double offsetLat = 0.0;
                            double offsetLon = 0.0;
                            double offsetAlt = 0.0;
                            if (useRandomShiftedLocations()) {
                                offsetLat = randomOffsetLat();
                                offsetLon = randomOffsetLon();
                                offsetAlt = randomOffsetAlt();
                            }
                            // Off-route excursion, only after step 50. With keepOutOfMarkedSlopes
                            // every later step is shifted; otherwise only steps 51 to 69 are
                            // shifted, so the track leaves the route and returns. The shift adds
                            // 0.1 to latitude and longitude and 1000 to altitude, on top of any
                            // random offset.
                            if (   stepOnRouteCounter > 50 
                                && useOutOfMarkedSlopeLocations()) {
                                if (   keepOutOfMarkedSlopes()
                                    || (   !keepOutOfMarkedSlopes()
                                        && stepOnRouteCounter < 70)) {
                                    offsetLat = offsetLat + 0.1;
                                    offsetLon = offsetLon + 0.1;
                                    offsetAlt = offsetAlt + 1000.0; 
                                }
                            }
                            GeoLocation geoLocation = mapPoint.getGeoLocation();
                            // The shifted geographic position is stored, while the map coordinates
                            // stay those of the unshifted point.
                            MapPoint point = new MapPoint(
                                                      geoLocation.getLatitude() + offsetLat,
                                                      geoLocation.getLongitude() + offsetLon,
                                                      geoLocation.getAltitude() + offsetAlt,
                                                      mapPoint.getMapX(),
                                                      mapPoint.getMapY());
                            double dist = geoLocation.calculateDistance(point.getGeoLocation()); 
                            if (dist > maximumDistance) {
                                maximumDistance = dist; 
                            }
                            // stepNumberOnRoute and stepNumberOnEdge are 1-based;
                            // numberOfStepsOnEdge is filled in once the whole edge is sampled.
                            TestPoint testPoint = new TestPoint();
                            testPoint.edge = edge;
                            testPoint.point = point;
                            testPoint.stepNumberOnRoute = stepOnRouteCounter;
                            testPoint.stepNumberOnEdge = stepOnEdgeCounter;
                            if (firstLift == edge) {
                                testPoint.isOnFirstLift = true;
                            }
                            if (firstSlope == edge) {
                                testPoint.isOnFirstSlope = true;
                            }
                            points.add(testPoint);
                            stepsOnEdge.add(testPoint);
                            stepOnRouteCounter++;
                            stepOnEdgeCounter++;
                        }
                    }
                    // Only now is the edge's total point count known; the standstill check uses it
                    // to find the second-to-last step.
                    for (TestPoint testPoint : stepsOnEdge) {
                        testPoint.numberOfStepsOnEdge = stepsOnEdge.size(); 
                    }
                    // Marks the second-to-last point of an edge as a lost-location point: once for
                    // the first edge that is the first lift or the first slope, and otherwise on
                    // every edge whose index is a multiple of 5. E.g. with the first lift at edge
                    // 2 and the first slope at edge 3, edges 0, 2, 5 and 10 are marked but edge 3
                    // is not, since the flag is already set.
                    if (   !lostLocationPointSet
                        && (   edge == firstLift 
                            || edge == firstSlope)) {
                        TestPoint lostLocationPoint = stepsOnEdge.get(stepsOnEdge.size() - 2); 
                        lostLocationPoint.isLostLocationPoint = true;
                        lostLocationPointSet = true;
                    }
                    else {
                        if ((edgeIndex % 5) == 0) {
                            TestPoint lostLocationPoint = stepsOnEdge.get(stepsOnEdge.size() - 2); 
                            lostLocationPoint.isLostLocationPoint = true;
                        }
                    }
                }
                FenraviaLog.d("\nMaximum Distance = %f", maximumDistance);
            }
            // Sends the first point at once, then starts the task timer after 2 s. currentIndex is
            // left at 1, and since each tick increments before reading, the first tick plays index
            // 2. Playback stays paused until resumeTest.
            if (   points.size() != 0) {
                currentBestLocation = getLocation(points.get(currentIndex++));
                propagateLocation();
                startupTimer = new Timer();
                startupTimer.schedule(
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            startTaskTimer();
                        }
                    },
                    2000);
            }
        }
        
        /**
         * Ends a staged signal loss; run by a one-shot Timer 5 s after it began.
         */
        protected synchronized void resetSuspended()
        {
            suspended = false;
        }

        /**
         * Ends a standstill; run by a one-shot Timer 8 s after it began.
         */
        protected synchronized void resetStandstill()
        {
            standstill = false;
        }
        
        /**
         * Milliseconds activateGPS waits before its first propagation; DelayedNavigationTest
         * returns 5000.
         */
        protected long getStartDelay()
        {
            return 0;
        }
        
        /**
         * Cancelling and then nulling lets startTaskTimer create a fresh Timer later, since a
         * cancelled Timer cannot schedule again.
         */
        protected void stopTaskTimer()
        {
            if (taskTimer != null) {
                taskTimer.cancel();
                taskTimer = null;
            }
        }
        
        /**
         * Does nothing if a task timer already exists, so repeated starts never run two tickers;
         * the first tick fires immediately, then every 100 ms.
         */
        protected void startTaskTimer()
        {
            if (taskTimer == null) {
                taskTimer = new Timer();
                taskTimer.schedule(
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            handleTaskTimerElapsed();
                        }
                    },
                    0,
                    testStepIntervalTime);
            }
        }

        /**
         * One tick, run on the task timer thread. Standstill takes precedence over pause and
         * re-sends the same location. Otherwise, when not paused, the index advances and wraps to
         * 0 past the last point, so the route repeats; e.g. with 120 points, index 119 is followed
         * by 0.
         */
        protected synchronized void handleTaskTimerElapsed()
        {
            if (standstill) {
                propagateLocation();
            }
            else if (!pause) {
                currentIndex++;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                else if (currentIndex >= points.size()) {
                    currentIndex = 0;
                }
                if (currentIndex == testStopIndex) {
                    stopTaskTimer();
                }
                else {
                    TestPoint testPoint = points.get(currentIndex);
                    // Standstill on the first slope's second step and on its second-to-last step,
                    // lasting 8 s, i.e. about 80 ticks that re-send this point.
                    if (   triggerStandstillEvent()
                        && testPoint.isOnFirstSlope) {
                        if (   testPoint.stepNumberOnEdge == 2
                            || testPoint.stepNumberOnEdge == testPoint.numberOfStepsOnEdge - 1) {
                            standstill = true;
                            Timer t = new Timer();
                            t.schedule(
                                new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        resetStandstill();
                                    }
                                },
                                8000);
                        }
                    }
                    // Posts lostGpsSignalEvent and suspends propagation for 5 s, so this point
                    // itself is not sent. The index keeps advancing, so about 50 points at 100 ms
                    // each are skipped before updates resume.
                    if (   triggerLostLocationEvent()
                        && testPoint.isLostLocationPoint) {
                        suspended = true;
                        NotificationCenter.defaultCenter().
                            postNotification(this, "lostGpsSignalEvent", null);
                        Timer t = new Timer();
                        t.schedule(
                            new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    resetSuspended();
                                }
                            },
                            5000);
                    }
                    if (previousTestPoint != null && previousTestPoint.edge != testPoint.edge) {
                    }
                    // While suspended, neither previousTestPoint nor the location changes, so the
                    // app sees no new fix.
                    if (!suspended) {
                        previousTestPoint = testPoint;
                        currentBestLocation = getLocation(testPoint);
                        propagateLocation();
                    }
                }
            }
        }

        /**
         * The overloads narrow down to the latitude, longitude and altitude version, here using
         * the possibly shifted point of the TestPoint.
         */
        protected Location getLocation(TestPoint testPoint)
        {
            return getLocation(testPoint.point.getGeoLocation()); 
        }
        
        protected Location getLocation(GeoLocation geoLocation)
        {
            return getLocation(
                       geoLocation.getLatitude(),
                       geoLocation.getLongitude(),
                       geoLocation.getAltitude());
        }
        
        /**
         * Builds a Location stamped with the current providerName, wall-clock time and 5 m
         * accuracy. From API 17 it also sets the elapsed realtime, which test provider locations
         * require on those versions.
         */
        @SuppressLint("NewApi")
        protected Location getLocation(double lat, double lon, double alt)
        {
            Location location = new Location(providerName);
            location.setLatitude(lat); 
            location.setLongitude(lon);
            location.setAltitude(alt);
            location.setTime(System.currentTimeMillis());
            location.setAccuracy(5.0f);
            if (Build.VERSION.SDK_INT >= 17) {
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            return location;
        }
        
        /**
         * Accessors to AppContext services for subclasses.
         */
        protected IResourceProvider getResourceProvider()
        {
            return AppContext.instance().getResourceProvider(); 
        }
        
        protected IFenraviaConfiguration getFenraviaConfiguration()
        {
            return AppContext.instance().getFenraviaConfiguration();
        }
        
        /**
         * Reads the start position from the raw text resource dbg_positions, a JSON object whose
         * navigation.startId selects the entry with that id from the positions array. A missing
         * file, a negative or absent startId, or any read or parse error leaves the fixed default
         * position in use.
         */
        @SuppressWarnings("unused")
        public NavigationTest()
        {
            JSONObject startPos = null;
            android.content.Context ctx = AppContext.instance().getAndroidContext();
            if (ctx != null) {
                try {
                    IResourceProvider resProvider = AppContext.instance().getResourceProvider();
                    String posData = resProvider.readRawTextFile("dbg_positions", null);
                    if (posData != null) {
                        JSONObject configJsonObject = new JSONObject(posData);
                        if (configJsonObject != null) {
                            JSONObject navigation = configJsonObject.optJSONObject("navigation");
                            JSONArray positions = configJsonObject.optJSONArray("positions");
                            if (navigation != null && positions != null) {
                                int startId = navigation.optInt("startId",-1);
                                if (startId >= 0) {
                                    for (int i = 0; i < positions.length(); i++) {
                                        JSONObject pos = positions.optJSONObject(i);
                                        if (pos != null) {
                                            // optInt gives 0 for an entry without an id, so such
                                            // an entry matches a startId of 0.
                                            int posId = pos.optInt("id");
                                            if (posId == startId){
                                                startPos = pos;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Throwable tr) {
                }
            }
            double alt,lat,lon;
            if (startPos != null) {
                // Fields missing from the chosen entry fall back to the same fixed default
                // coordinates used below.
                alt = startPos.optDouble("alt",1587);
                lat = startPos.optDouble("lat",46.82632);
                lon = startPos.optDouble("lon",9.244152);
                defaultLocation = getLocation(lat,lon,alt);
                currentBestLocation = defaultLocation;
                FenraviaLog.d("__startPos__ is set: (%s)", currentBestLocation.toString());
            } else {
                defaultLocation = getLocation(46.82632, 9.244152, 1587);
                currentBestLocation = defaultLocation;
                FenraviaLog.d ("__startPos__ is not set");
            }
        }
    }
    
    /**
     * Adds random offsets to every sampled point.
     */
    public static class NavigationTestRandom extends NavigationTest
    {
        @Override
        protected boolean useRandomShiftedLocations()
        {
            return true;
        }
    }
    
    /**
     * Random offsets plus the temporary off-route excursion of steps 51 to 69.
     */
    public static class OutOfMarkedSlopeAndComeBack extends NavigationTest
    {
        @Override
        protected boolean useOutOfMarkedSlopeLocations()
        {
            return true;
        }       
        
        @Override
        protected boolean useRandomShiftedLocations()
        {
            return true;
        }
    }
    
    /**
     * Random offsets plus an off-route shift for every step after 50.
     */
    public static class OutOfMarkedSlopeAndKeepOut extends NavigationTest
    {
        @Override
        protected boolean useOutOfMarkedSlopeLocations()
        {
            return true;
        }

        @Override
        protected boolean keepOutOfMarkedSlopes()
        {
            return true;
        }
        
        @Override
        protected boolean useRandomShiftedLocations()
        {
            return true;
        }
    }

    /**
     * Stages lost-signal events at the flagged points.
     */
    public static class TriggerLostLocation extends NavigationTest
    {        
        @Override
        protected boolean triggerLostLocationEvent()
        {
            return true;
        }
    }

    /**
     * Stages 8 s standstills on the first slope.
     */
    public static class TriggerStandstill extends NavigationTest
    {
        @Override
        protected boolean triggerStandstillEvent()
        {
            return true;
        }
    }
    
    /**
     * Delays the first propagation after activateGPS by 5 s. It is declared non-static, so it
     * needs an enclosing TestLocationListeners instance.
     */
    public class DelayedNavigationTest extends NavigationTest
    {
        @Override
        protected long getStartDelay()
        {
            return 5000;
        }
    }

    /**
     * One sampled route position with its edge and step bookkeeping; -1 marks a count not yet
     * assigned.
     */
    public static class TestPoint
    {
        public MapPoint point = null;
        public GraphEdge edge = null; 
        public int stepNumberOnRoute = -1;
        public int stepNumberOnEdge = -1;
        public int numberOfStepsOnEdge = -1;
        public boolean isOnFirstLift = false;
        public boolean isOnFirstSlope = false;
        /**
         * Set on the second-to-last point of selected edges; see startTestWithRoute.
         */
        public boolean isLostLocationPoint = false;
    }

    /**
     * Controls test playback: startTest builds and schedules the points, pauseTest and resumeTest
     * gate the ticks, and stopTest tears everything down.
     */
    public interface ITestLocationListener
    {
        public void startTest();
        public void stopTest();
        public void pauseTest();
        public void resumeTest();
    }
}
