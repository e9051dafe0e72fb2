/*
 * Exercises the app's background features through its commands, on an application that starts with
 * BLE available, location granted and the adapter on. It covers GPS tracking to files and sending,
 * the performance screens, beacon notifications and POI audio, GPS and Bluetooth state changes,
 * and the return to the foreground. Each test launches the app and accepts the terms first. The
 * media player shadow reports a 10 s duration for any source.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppContext.AppContextMediaPlayerStatus;
import ch.ntb.fenravia.explore.context.AppMaster;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.DefaultNotificationHandlerActivity;
import ch.ntb.fenravia.explore.ui.PerformanceActivity;

/** GPS tracking, performance, beacons, POI audio and the return to the foreground, each from the app's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TrackingBeaconAudioTest.BlePhone.class)
public class TrackingBeaconAudioTest {

    /**
     * The app on a phone with Bluetooth LE switched on, whose user has granted it the location permission before.
     */
    public static class BlePhone extends TitlisApplication {
        /**
         * The shadow settings come before super.onCreate, so the app's own start already sees the
         * BLE feature, the granted permission and the enabled adapter.
         */
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    /**
     * Set anew before each test; commands are run from this activity.
     */
    private Activity home;

    @Before
    public void home() {
        // the phone's audio decoder: any file plays for 10 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        home = AppRun.acceptTerms(AppRun.launch());
    }

    /** n fixes walking down from the Trübsee restaurant, 20 m and 10 s apart. */
    private static void walk(int n) {
        // The first fix is n * 10 s in the past, so the last one is about now. Each step moves
        // 0.00018 degrees south, about 20 m, and 2 m down. 11 fixes therefore span 10 steps, 200 m
        // and 20 m, which matches the 0.2 km and 20 m the performance test expects.
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        long start = System.currentTimeMillis() - n * 10000L;
        for (int i = 0; i < n; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(46.7900 - i * 0.00018);
            fix.setLongitude(8.4002);
            fix.setAltitude(1797 - i * 2);
            fix.setAccuracy(5);
            fix.setTime(start + i * 10000L);
            // Milliseconds times 1000000 give nanoseconds; this clock also advances 10 s per fix.
            fix.setElapsedRealtimeNanos((android.os.SystemClock.elapsedRealtime() + i * 10000L) * 1000000L);
            shadowOf(lm).simulateLocation(fix);
            // Idling after each fix lets the app handle it before the next one arrives.
            AppRun.idle(200);
        }
    }

    /** Gives the app's own threads (timers, requests) time, then runs what they posted to the main thread. */
    private static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        AppRun.idle(1000);
    }

    /**
     * Resolves a path under the app's gpsTracking folder in its local root directory.
     */
    private static File trackingFile(String name) {
        return new File(AppContext.instance().getPathProvider().getLocalRootDirectory(), "gpsTracking/" + name);
    }

    @Test
    public void trackingWritesTheDayFileSendsAndStopsWhenTheTrackerIsSwitchedOff() throws Exception {
        AppRun.execute(home, "kFenraviaStartTrackingCommand", null);
        assertTrue(AppContext.instance().getAppState().isTrackingRunning());
        walk(12);
        AppRun.idle(1000);
        // 11 fixes fill the buffer and go to the day file and to the not-sent file
        File today = trackingFile("today/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        assertEquals(11, Files.readAllLines(today.toPath()).stream().filter(l -> l.contains("lat")).count());
        assertTrue(trackingFile("notSent.txt").exists());

        // the configuration screen's send interval restarts the tracker's send timer: the not-sent points go out
        AppContext.instance().getPreferences().setGpsTrackerTransmissionInterval(1000);
        waitAndIdle(2500);
        assertFalse(trackingFile("notSent.txt").exists());
        assertFalse(trackingFile("failed").exists());

        // the configuration screen's tracker toggle ends the tracking
        AppContext.instance().getPreferences().setIsGpsTrackerEnabled(false);
        AppRun.idle(1000);
        assertFalse(AppContext.instance().getAppState().isTrackingRunning());
    }

    @Test
    public void performanceShowsTodayFromTheTrackAndTheDayAndSeasonFromTheTracksBackend() throws Exception {
        // The profile email is set before tracking starts.
        AppContext.instance().getPreferences().setUserProfileEmail("skier@example.com");
        AppRun.execute(home, "kFenraviaStartTrackingCommand", null);
        walk(12);
        // Tracking is stopped before the performance screen opens.
        AppRun.execute(home, "kFenraviaStopTrackingCommand", null);
        waitAndIdle(1000);

        Activity performance = AppRun.execute(home, "kFenraviaOpenPerformanceCommand", null);
        assertTrue(performance instanceof PerformanceActivity);
        waitAndIdle(1000);
        String today = ((TextView) performance.findViewById(R.id.performanceTodayTextView)).getText().toString();
        // (?s) lets .* cross line breaks, and [.,] accepts either decimal separator, so the check
        // holds in any locale.
        assertTrue(today, today.matches("(?s).*Distance: 0[.,]2 km.*Altitude difference: 20 m.*"));
        String day = ((TextView) performance.findViewById(R.id.performanceBackendTextView)).getText().toString();
        assertTrue(day, day.matches("(?s)Day .*Distance: 0[.,]2 km.*Altitude difference: 20 m.*"));

        // The season command replaces the day figures in the same backend text field.
        AppRun.execute(performance, "kFenraviaPerformanceSaisonCommand", null);
        waitAndIdle(1000);
        String season = ((TextView) performance.findViewById(R.id.performanceBackendTextView)).getText().toString();
        assertTrue(season, season.matches("(?s)Season.*Distance: 0[.,]2 km.*"));
    }

    @Test
    public void aBeaconSeenByTheScanNotifiesItsPoiAndOpeningItPlaysTheAudio() throws Exception {
        BluetoothManager bt = (BluetoothManager) AppRun.app().getSystemService(Context.BLUETOOTH_SERVICE);
        // the listed beacon is in range; its iBeacon advertisement: flags, then manufacturer data 0x004C, 0x02 0x15,
        // uuid, major 1, minor 4, tx power
        ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15 });
        // ByteBuffer writes big-endian by default, so the major and minor appear in that order.
        ad.putLong(0xB9407F30F5F8466EL).putLong(0xAFF925556B57FE6DL).putShort((short) 1).putShort((short) 4).put((byte) -59);
        BluetoothDevice beacon = bt.getAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The scan result is added before listening starts, so the scanner can report it from the
        // first scan.
        shadowOf(bt.getAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(beacon, ScanRecord.parseFromBytes(ad.array()), -60, 0));

        AppRun.execute(home, "kFenraviaStartListenToBeaconCommand", null);
        assertTrue(AppContext.instance().getBeaconManager().isRunning());

        NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if no notification was posted, so this also checks that one exists.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Aussichtspunkt Jochpass", shadowOf(notification).getContentTitle().toString());

        notification.contentIntent.send();
        // settle returns the activity the notification's intent opened; opening it must select POI
        // 4 and start its audio.
        Activity opened = AppRun.settle();
        assertTrue(opened instanceof DefaultNotificationHandlerActivity);
        assertEquals(4, AppContext.instance().getCurrentPointOfInterest().getId());
        assertEquals(AppContextMediaPlayerStatus.PLAYING, AppContext.instance().getAppState().getAppContextMediaPlayerStatus());
    }

    @Test
    public void gpsAndBluetoothSwitchedOffAndOnReachTheApp() {
        LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
        // Each provider change is followed by 500 ms of idling so the app's listener can update
        // the GPS status.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppRun.idle(500);
        assertEquals(AppState.GPSStatus.TURNEDOFF, AppContext.instance().getAppState().getGpsStatus());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppRun.idle(500);
        assertEquals(AppState.GPSStatus.READY, AppContext.instance().getAppState().getGpsStatus());

        AppRun.execute(home, "kFenraviaStartListenToBeaconCommand", null);
        assertTrue(AppContext.instance().getBeaconManager().isRunning());
        // the system switches the adapter off and tells the apps
        shadowOf(((BluetoothManager) AppRun.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        // The broadcast carries STATE_OFF; the app must clear its Bluetooth flag and stop the
        // beacon manager.
        AppRun.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppRun.idle(500);
        assertFalse(AppContext.instance().getAppState().isBluetoothEnabledOnDevice());
        assertFalse(AppContext.instance().getBeaconManager().isRunning());
    }

    @Test
    public void poiAudioPlaysAndPauses() {
        // POI 4 is selected directly from the customer's model, with no beacon or tap involved.
        AppContext.instance().setCurrentPointOfInterest(AppContext.instance().getCurrentCustomer().getModel().getPointOfInterest(4));
        AppRun.execute(home, "kFenraviaPoiAudioPlayCommand", null);
        assertEquals(AppContextMediaPlayerStatus.PLAYING, AppContext.instance().getAppState().getAppContextMediaPlayerStatus());
        AppRun.execute(home, "kFenraviaPoiAudioPauseCommand", null);
        assertEquals(AppContextMediaPlayerStatus.PAUSED, AppContext.instance().getAppState().getAppContextMediaPlayerStatus());
    }

    @Test
    public void comingBackAfterMoreThanTwoSecondsRunsTheUpdateCheckAndTheDataApiAgain() throws Exception {
        List<String> events = new ArrayList<>();
        // Records each notification's id, so the assertion message lists everything that arrived.
        Notifiable recorder = notify -> events.add(notify.getId());
        NotificationCenter.defaultCenter().addObserver(AppMaster.applicationDidEnterForegroundEvent, recorder);
        NotificationCenter.defaultCenter().addObserver("dataApiProviderStartetEvent", recorder);
        File updateCheck = new File(AppContext.instance().getPathProvider().getUpdateCheckPathInfo().getDownloadedFileUrl());
        // The update-check file is deleted, so its presence afterwards shows the check ran again.
        updateCheck.delete();

        // The lifecycle calls follow the platform order. The 2500 ms sleep between stop and
        // restart goes past the two seconds the test's name refers to.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        Thread.sleep(2500);
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        waitAndIdle(1000);

        assertTrue(events.toString(), events.contains(AppMaster.applicationDidEnterForegroundEvent));
        assertTrue(events.toString(), events.contains("dataApiProviderStartetEvent"));
        assertTrue(updateCheck.exists());
    }
}
