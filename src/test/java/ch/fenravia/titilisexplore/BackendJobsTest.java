/*
 * Robolectric tests that launch the app through AppRun, accept the terms, wait for the first data
 * download and then drive commands and returns to the foreground, checking the effects on the
 * model, the app state, dialogs and toasts. The host is started once for the whole class. The
 * helpers read AppContext: await polls a condition for up to 30 s, idling in 200 ms steps, and the
 * tests compare Model objects by identity to tell whether a download replaced the customer's
 * model.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.io.DataDownloader.DownloadStatus;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.explore.context.AppContext;

/** The backend jobs from the app's first start on Wi-Fi, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @BeforeClass
    public static void host() {
        // Runs once before any test of the class; every test depends on it.
        AppRun.startHost();
    }

    /** First start downloads (incremental), the full download reloads; a wrongly signed one fails (401), model kept. */
    @Test
    public void downloadsDataAndMediaAndReloadsTheModel() {
        Activity home = startAndDownload();
        Model model = model();
        assertEquals(6, count(model.getPointsOfInterest()));
        PointOfInterest lookout = model.getPointOfInterest(4);
        assertTrue(new File(lookout.getImagePath()).length() > 0);
        assertTrue(new File(lookout.getAudioPath()).length() > 0);
        assertEquals(8, ((FenraviaMap) model.getMaps().get(0)).getMapPoints().size());
        assertTrue(texts(home.findViewById(R.id.poiSwipePagerHighlightss)).contains("Berghaus Jochpass"));

        AppRun.execute(home, "kFenraviaDownloadFullCommand", null);
        assertEquals(DownloadStatus.SUCCEEDED, awaitDownload());
        // A reload installs a new Model object, so a differing reference proves the full download
        // reloaded; the new one is kept for the failure check below.
        assertNotSame(model, model());
        model = model();

        // With a changed secret the next download request is signed wrongly.
        AppContext.instance().getFenraviaConfiguration().setSecret("outdated secret");
        AppRun.execute(home, "kFenraviaDownloadCommand", null);
        assertEquals(DownloadStatus.FAILED, awaitDownload());
        // Compared with ==, so the failed download must have left the very same model in place,
        // still with 6 points of interest.
        assertTrue(model == model() && count(model.getPointsOfInterest()) == 6);
    }

    /** Back in the foreground the app asks whether the data changed since the last download. */
    @Test
    public void updateAvailableWhenDataIsNewerThanTheLastDownload() {
        startAndDownload();
        File poiData = new File(System.getProperty("standin.data", "stubs/standin/data"), "backend/de/api/poi.json");
        long modified = poiData.lastModified();
        try {
            // Puts the poi file's modification time 2000 ms after the last successful download, so
            // the data reads as newer than the app's copy.
            poiData.setLastModified(AppContext.instance().getPreferences().getLastSuccessfulDownloadTimestamp() + 2000);
            AppRun.leaveAndReturn(2500);
            assertTrue(await(() -> AppContext.instance().getAppState().isDataUpdateAvailable()));
        } finally {
            // Restores the original time so later tests see the file unchanged.
            poiData.setLastModified(modified);
        }
    }

    /** The SIS feed's STATUS (2 = open) sets the lift and the slopes of the map by their externalIdent. */
    @Test
    public void liftAndSlopeStatusFromTheFeed() {
        startAndDownload();
        List<MapWay> ways = ((FenraviaMap) model().getMaps().get(0)).getMapWays();
        for (MapWay way : ways) {
            // Every way is closed first, so an OPEN status afterwards can only come from the feed.
            way.setWayStatus(MapWay.MapWayStatus.CLOSED);
        }
        AppRun.leaveAndReturn(2500);
        assertTrue(await(() -> ways.stream().allMatch(w -> w.getWayStatus() == MapWay.MapWayStatus.OPEN)));
        assertTrue(ways.stream().anyMatch(w -> w.isLift() && w.getWayExternalIdent().equals("101")));
    }

    /** "Ja" on the emergency dialog mails the current position through the backend; the toast tells the result. */
    @Test
    public void sosMailSendsTheCurrentPosition() {
        Activity home = startAndDownload();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.78);
        fix.setLongitude(8.42);
        fix.setTime(System.currentTimeMillis());
        // Hands a fix straight to the app's location listener, so the emergency command has a
        // current position to send.
        AppContext.instance().getLocationListener().onLocationChanged(fix);

        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The tee still prints to the console and also captures into seen, which the assertion
        // below searches; finally puts the console back.
        System.setOut(new PrintStream(new TeeOutputStream(out, seen), true));
        try {
            AppRun.execute(home, "kFenraviaEmergencyCommand", null);
            // The positive button of the most recent dialog is the one the test's description
            // calls "Ja".
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(await(() -> "E-Mail transmitted!".equals(ShadowToast.getTextOfLatestToast())
                    && seen.toString().contains("SOS position 46.78, 8.42")));
        } finally {
            System.setOut(out);
        }
    }

    private static Activity startAndDownload() {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        assertEquals(DownloadStatus.SUCCEEDED, awaitDownload());
        return home;
    }

    private static Model model() {
        return AppContext.instance().getCurrentCustomer().getModel();
    }

    private static DownloadStatus awaitDownload() {
        // Returns SUCCEEDED or FAILED once the download ends, or still INPROGRESS if await gave up
        // after 30 s.
        await(() -> AppContext.instance().getAppState().getDownloadStatus() != DownloadStatus.INPROGRESS);
        return AppContext.instance().getAppState().getDownloadStatus();
    }

    private static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // Stops as soon as the condition holds or the 30 s deadline passes, idling the app 200 ms
        // per round.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppRun.idle(200);
        }
        // The condition is read once more after settling, and the result is returned instead of
        // thrown, so the caller's assert reports the failure.
        AppRun.settle();
        return condition.getAsBoolean();
    }

    /**
     * Iterable has no size, so the elements are counted one by one.
     */
    private static int count(Iterable<?> items) {
        int n = 0;
        for (Object item : items) {
            n++;
        }
        return n;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a plain view adds nothing; children
        // are collected depth first, after their parent's own text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
