package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.fenravia.titilisexplore.host.ShadowYuvImage;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.ui.view.explore.CameraOverlay;
import ch.ntb.fenravia.explore.ui.view.explore.LiveView;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaBackground;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaView;

/**
 * The explore screen with the device's camera, motion sensors and GPS as input: live view, panorama, QR codes, camera
 * switch and mode changes. The device is held upright in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = ShadowYuvImage.class)
public abstract class ExploreTestBase {

    /** Aussichtspunkt Jochpass, the viewpoint of the default explore theme. */
    protected static final double POI_LAT = 46.78040;
    protected static final double POI_LON = 8.41975;
    protected static final double LAT = 46.7800;
    protected static final double LON = 8.4100;

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Before
    public void device() {
        Device.setUp(60);
    }

    protected Activity openExplore(String mode) {
        Activity explore = AppRun.execute(AppRun.acceptTerms(AppRun.launch()), "kFenraviaOpenExploreCommand", mode);
        Device.createSurfaces(explore.getWindow().getDecorView());
        return explore;
    }

    protected static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        AppRun.idle(200);
    }

    /** A camera preview frame (NV21) showing the QR code of the text on white. */
    protected static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }
}
