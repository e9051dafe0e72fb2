/*
 * Switches between the two cameras and between explore's live and panorama modes through the app's
 * commands. After each step it checks which camera was opened last, whether the preview runs, and
 * which views are shown. The camera overlay shows only for camera 0, and panorama mode stops the
 * preview.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.view.explore.CameraOverlay;
import ch.ntb.fenravia.explore.ui.view.explore.LiveView;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaView;

public class SwitchCameraTest extends ExploreTestBase {

    @Test
    public void switchCameraAndChangeModes() {
        Activity explore = openExplore("1");
        Device.at(LAT, LON, 2190);
        View overlay = Device.find(Device.find(explore.getWindow().getDecorView(), LiveView.class), CameraOverlay.class);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        AppRun.execute(explore, "kFenraviaSwitchCameraCommand", null);
        // Switching opens camera 1. The preview keeps running, but the overlay is hidden for that
        // camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(AppContext.instance().getAppState().isCameraInPreview());
        assertEquals(View.GONE, overlay.getVisibility());
        AppRun.execute(explore, "kFenraviaSwitchCameraCommand", null);
        // The second switch returns to camera 0, and the overlay shows again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        AppRun.execute(explore, "kFenraviaChangeToExplorePanoramaMode", null);
        assertEquals(View.GONE, Device.find(explore.getWindow().getDecorView(), LiveView.class).getVisibility());
        assertEquals(View.VISIBLE, Device.find(explore.getWindow().getDecorView(), PanoramaView.class).getVisibility());
        // Panorama mode stops the camera preview; returning to live mode starts it again.
        assertTrue(!AppContext.instance().getAppState().isCameraInPreview());
        AppRun.execute(explore, "kFenraviaChangeToExploreLiveMode", null);
        assertEquals(View.VISIBLE, Device.find(explore.getWindow().getDecorView(), LiveView.class).getVisibility());
        assertTrue(AppContext.instance().getAppState().isCameraInPreview());
    }
}
