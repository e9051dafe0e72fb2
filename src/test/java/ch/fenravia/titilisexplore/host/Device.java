package ch.fenravia.titilisexplore.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The device's camera, motion sensors and GPS as the camera screens' input, through Robolectric's shadows: a back and a
 * front camera with a field of view, magnetic field, accelerometer and gravity sensors, GPS fixes, and the granted
 * permissions. Used by the tests of the camera-based jobs.
 */
public final class Device {

    /**
     * These are set by setUp; face sends to them, so setUp must come first.
     */
    private static Sensor magnetic;
    private static Sensor accelerometer;
    private static Sensor gravity;

    private Device() {
    }

    /** A device with two cameras of the given horizontal field of view (degrees), motion sensors and granted permissions. */
    public static void setUp(int fieldOfView) {
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app was created before the grant; it reads the permissions again as after the system's answer.
        AppContext.instance().getPermissionManager().updateAllPermissions();
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors().addSensor(magnetic);
        sensors().addSensor(accelerometer);
        sensors().addSensor(gravity);
        // Id 0 faces back (CAMERA_FACING_BACK) and id 1 faces front (CAMERA_FACING_FRONT), as
        // facing takes the id's value.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // This is the key behind Camera.Parameters.getHorizontalViewAngle().
            parameters.set("horizontal-view-angle", String.valueOf(fieldOfView));
            camera.setParameters(parameters);
            // A camera is opened here only to store its parameters, and is released again.
            camera.release();
        }
    }

    /** The system creates the surface of every camera preview on the screen. */
    public static void createSurfaces(View root) {
        if (root instanceof android.view.SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder();
            // The loop goes over a copy, since a callback may add or remove callbacks while it
            // runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
        AppRun.idle(300);
    }

    /** A GPS fix at the given place. */
    public static void at(double latitude, double longitude, double altitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAltitude(altitude);
        here.setAccuracy(5);
        // The fix carries both wall and elapsed real time, as a complete Location has.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRun.idle(300);
    }

    /**
     * The device held upright in landscape (its x axis up), its camera facing the given heading (degrees from north),
     * for long enough that the screen has followed.
     */
    public static void face(double headingDegrees) {
        double heading = Math.toRadians(headingDegrees);
        // x is the vertical part (negative: pointing down while x is up); y and z make a 20 µT
        // horizontal part that turns with the heading. 0° gives {-40, 0, -20}; 90° gives {-40, 20,
        // 0}.
        float[] field = {-40f, (float) (20 * Math.sin(heading)), (float) (-20 * Math.cos(heading))};
        // At rest, gravity reads +9.81 on the axis pointing up.
        float[] up = {9.81f, 0f, 0f};
        // 50 identical readings, each followed by up to 25 ms of idling (about 1.25 s), so
        // anything that averages readings reaches these values.
        for (int i = 0; i < 50; i++) {
            send(gravity, up);
            send(accelerometer, up);
            send(magnetic, field);
            AppRun.idle(25);
        }
    }

    private static void send(Sensor sensor, float[] values) {
        // Each event gets its own copy of the values.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values.clone()).build());
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) AppRun.app().getSystemService(Context.SENSOR_SERVICE));
    }

    /** The first view of the given type on the screen. */
    public static <T> T find(View view, Class<T> type) {
        // The search is depth-first, the view itself first; it returns null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
