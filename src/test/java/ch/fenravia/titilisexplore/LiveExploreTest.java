/*
 * Checks two things in live explore. First, the camera overlay places the POI by the device's
 * heading and the overlay's 60 degree field of view, and a tap there selects it and fills the POI
 * info field. Second, the permission view asks only for the one permission still denied. NATIVE
 * graphics mode renders real pixels, so the screenshot shows the drawn overlay.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.view.explore.CameraOverlay;
import ch.ntb.fenravia.explore.ui.view.explore.LiveView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveExploreTest extends ExploreTestBase {

    @Test
    public void livePlacesPoiByFieldOfViewAndTapSelectsIt() throws Exception {
        Activity explore = openExplore("1");
        Device.at(LAT, LON, 2190);
        assertTrue(AppContext.instance().getAppState().isCameraInPreview());
        // Bearing from the device to the POI in degrees clockwise from north, on a flat
        // approximation: the east offset is scaled by cos(latitude) and passed to atan2 with the
        // north offset. Here 0.00975 * cos(46.78) ≈ 0.00668 east against 0.0004 north gives about
        // 86.6 degrees.
        double bearing = Math.toDegrees(Math.atan2((POI_LON - LON) * Math.cos(Math.toRadians(LAT)), POI_LAT - LAT));
        // Facing 10 degrees left of the POI puts it 10 degrees right of the picture's centre.
        Device.face(bearing - 10);
        AppRun.screenshot(explore, new File(System.getProperty("screenshots", "target/screenshots"), "explore-live.png"));

        // where the overlay draws it: 10 degrees right of the centre of its 60 degree wide picture, just above the
        // horizon (same altitude) in its middle; the finger's tap goes to the window
        View overlay = Device.find(Device.find(explore.getWindow().getDecorView(), LiveView.class), CameraOverlay.class);
        int[] origin = new int[2];
        overlay.getLocationInWindow(origin);
        // 10 of the 60 degrees is one sixth of the width; for a 1280 px wide overlay that is
        // round(213.3) = 213 px right of the centre, shifted by the overlay's origin in the
        // window.
        int x = origin[0] + overlay.getWidth() / 2 + (int) Math.round(10.0 / 60 * overlay.getWidth());
        tap(explore.getWindow().getDecorView(), x, origin[1] + overlay.getHeight() / 2 - 10);
        PointOfInterest selected = AppContext.instance().getCurrentPointOfInterest();
        // The ternary turns a missed tap into a readable assertion message instead of a
        // NullPointerException.
        assertEquals("Aussichtspunkt Jochpass", selected == null ? "no POI at the tap" : selected.getName());
        // the POI info field shows its title, in a colour that can be seen
        TextView title = explore.findViewById(R.id.textViewPoiTitle);
        assertEquals("Aussichtspunkt Jochpass", title.getText().toString());
        // Alpha 0xff means the title colour is fully opaque.
        assertEquals(0xff, Color.alpha(title.getCurrentTextColor()));
    }

    @Test
    public void permissionViewAsksForTheOnePermissionStillMissing() {
        // the user allowed the location and the camera, not the photos
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppContext.instance().getPermissionManager().updateAllPermissions();
        Activity explore = openExplore("1");
        explore.findViewById(R.id.permission_view_set_all_permissions).performClick();
        // The whole request array is compared, so the test fails if any granted permission is
        // asked for again.
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                shadowOf(explore).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Sends one ACTION_DOWN at window coordinates, with the same down and event time, then idles
     * 200 ms so work the touch posted runs before the caller checks the result.
     */
    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.idle(200);
    }
}
