/*
 * Replaces real GPS with a replay of the positions in the "dbg_positions" raw JSON resource.
 * activateGPS loads the array, publishes the first entry as the current best location with GPS
 * status FOUND, and starts a timer. On each tick the timer moves to the next entry, sets
 * currentBestLocation, marks GPS as found and posts "currentGpsLocationChangedEvent" with that
 * location. stopTest, pauseTest and resumeTest control the timer, and deactivateGPS stops it.
 */
package ch.ntb.fenravia.explore.dbg;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.MLocationListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanoramaAndRangeUpdaterTest extends MLocationListener
{
    /**
     * Read by the timer task; while it is true, ticks return without advancing.
     */
    private boolean pause = false;
    /**
     * Filled by activateGPS, which must succeed before startTest because getTestNamedLocations
     * reads this array.
     */
    private JSONArray positions = null;


    private Location defaultLocation;

    private DebugTimerStopResume taskTimer;

    public PanoramaAndRangeUpdaterTest()
    {

    }

    @SuppressLint("NewApi")
    @Override
    public void activateGPS(long time, float distance)
    {
        // read test location from json
        IResourceProvider rsp = AppContext.instance().getResourceProvider();

        String jsonText = rsp.readRawTextFile("dbg_positions");

        JSONObject dbg_positions;
        JSONObject defaultPosition;
        // If the JSON fails to parse, or the array is missing or empty, activateGPS returns before
        // setting a location or starting the timer.
        try {
            dbg_positions= new JSONObject(jsonText);
            positions = dbg_positions.getJSONArray("positions");
            defaultPosition = positions.getJSONObject(0);
        }
        catch (JSONException e) {
            FenraviaLog.e(e, "failed read dbg_positions", "");
            return;
        }


       defaultLocation = new Location("gps");
        // A failure here is only logged: the coordinates set so far are kept, the rest stay at
        // Location's defaults, and the replay still starts.
        try
        {
            defaultLocation.setLatitude(defaultPosition.getDouble("lat"));
            defaultLocation.setLongitude(defaultPosition.getDouble("lon"));
            defaultLocation.setAltitude(defaultPosition.getDouble("alt"));
        } catch (JSONException e)
        {

            FenraviaLog.e(e, "failed read dbg_positions", "");
        }

        defaultLocation.setTime(System.currentTimeMillis());
        defaultLocation.setAccuracy(5); // 5m accuracy
        // setElapsedRealtimeNanos exists only from API level 17, hence this check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= 17) {
            defaultLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }

        currentBestLocation = defaultLocation;
        AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.FOUND);

        startTest();
    }

    @Override
    public void deactivateGPS()
    {
        stopTest();
    }

    @Override
    public Location getCurrentBestLocation()
    {
        return currentBestLocation;
    }

    public synchronized void startTest() {
        // Cancels any running timer first, so repeated calls leave exactly one replay active; the
        // pause flag is also cleared.
        stopTest();
        FenraviaLog.i("%s", "startTest");
        pause = false;

        taskTimer = new DebugTimerStopResume(8000, -1) {
            int i = -1;
            // The list is built once when the timer is created, so every location carries the
            // timestamps taken at that point, not at each tick.
            ArrayList<NamedLocation> locations = getTestNamedLocations();

            public void run()
            {
                if (pause) return;
                // Example: with three positions, i starts at -1 and unpaused ticks select 0, 1, 2,
                // 0; a paused tick leaves i unchanged.
                i = (i + 1) % locations.size();

                // i wraps around, so once every position has been shown the replay starts again
                // from the first one.
                NamedLocation namedLocation = locations.get(i);

                FenraviaLog.i("set point: %s", namedLocation.getName());

                // The same Location instance is published each time its entry comes round again.
                currentBestLocation = namedLocation.getLocation();
                // mark the GPS as found
                AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.FOUND);
                // Post the new location to notification center
                NotificationCenter.defaultCenter().postNotification(this, "currentGpsLocationChangedEvent", currentBestLocation);

            }

            @Override
            protected void onTick() {
                run();

            }

            @Override
            protected void onFinish() {
            }
        };

        // start task timer
        taskTimer.start(5000);
    }

    /**
     * With no running timer this only logs. The field is nulled after cancel, so a later startTest
     * builds a fresh timer.
     */
    public synchronized void stopTest() {
        FenraviaLog.i("%s", "stopTest");
        if (taskTimer!=null)
        {
            taskTimer.cancel();
            taskTimer = null;
        }
    }

    /**
     * Pause and resume only flip the flag while the timer keeps ticking, so after resuming the
     * replay continues from the next position.
     */
    public synchronized void pauseTest() {
        pause = true;
    }

    public synchronized void resumeTest() {
        pause = false;
    }

    @SuppressLint("NewApi")
    private ArrayList<NamedLocation> getTestNamedLocations() {

        ArrayList<NamedLocation> locations = new ArrayList<NamedLocation>();

        // Entries that fail to parse are still added, keeping the values read before the failing
        // key and 0 or null for the rest, so list indices match the JSON array.
        for (int i = 0; i < positions.length(); i++) {
            double lat = 0;
            double lon = 0;
            double alt = 0;
            String name = null;

            try
            {
                JSONObject position = positions.getJSONObject(i);
                lat = position.getDouble("lat");
                lon = position.getDouble("lon");
                alt = position.getDouble("alt");
                name = position.getString("name");
            } catch (JSONException e)
            {

                FenraviaLog.e(e, "failed read dbg_positions", "");
            }

            Location location = new Location("gps");
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAltitude(alt);

            location.setTime(System.currentTimeMillis());
            location.setAccuracy(5); // 5m accuracy
            if (Build.VERSION.SDK_INT >= 17) {
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            locations.add(new NamedLocation(location, name));

        }

    return locations;
    }
    /**
     * Pairs a replay Location with its entry name, which the timer uses only for logging.
     */
    private class NamedLocation {

        Location location;
        String name;

        public NamedLocation(Location _location, String _name)
        {
            location = _location;
            name = _name;
        }
        public Location getLocation()
        {
            return location;
        }
        public String getName()
        {
            return name;
        }
    }
}
