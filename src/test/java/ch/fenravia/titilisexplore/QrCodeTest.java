package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.ui.view.explore.CameraOverlay;
import ch.ntb.fenravia.explore.ui.view.explore.LiveView;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaBackground;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaView;

public class QrCodeTest extends ExploreTestBase {

    @Test
    public void qrCodeInPreviewFrameSelectsItsPoiAndPlaysItsAudio() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        openExplore("1");
        Device.at(LAT, LON, 2190);
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frame("https://www.resort.example/qr/aussichtspunkt-jochpass", size.width, size.height);

        // the QR handler asks the camera for one preview frame every 2 s; the camera delivers the frame
        AppContext.AppContextMediaPlayerStatus audio = null;
        for (int i = 0; i < 100 && audio != AppContext.AppContextMediaPlayerStatus.PLAYING; i++) {
            if (ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            AppRun.idle(100);
            audio = AppContext.instance().getAppState().getAppContextMediaPlayerStatus();
        }
        assertEquals(AppContext.AppContextMediaPlayerStatus.PLAYING, audio);
        assertEquals("Aussichtspunkt Jochpass", AppContext.instance().getCurrentPointOfInterest().getName());
    }
}
