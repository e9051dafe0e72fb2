package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.ui.PhotoWallActivity;

public class PhotoWallTest extends ExploreTestBase {

    @Test
    public void photoWallShowsCameraOutOfExploreAndCaptureNeedsNativeLibrary() throws Exception {
        Activity wall = AppRun.execute(AppRun.acceptTerms(AppRun.launch()), "kFenraviaOpenPhotoWallCommand", null);
        assertTrue(wall instanceof PhotoWallActivity);
        Device.createSurfaces(wall.getWindow().getDecorView());
        // no GPS fix: out of the explore range, yet the photo wall's preview runs
        assertTrue(AppContext.instance().getAppState().isCameraInPreview());

        // the background replacement is native (library "fenravia"), absent here: the capture stays off
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");
        AppRun.execute(wall, "kFenraviaCapturePhotoWallCommand", null);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }
}
