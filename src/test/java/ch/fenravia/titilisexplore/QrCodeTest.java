/*
 * A QR code in a camera preview frame selects its POI and starts its audio. The test builds an
 * NV21 frame at the camera's preview size with the code centred. It hands that frame to the
 * preview callback whenever the app has registered one, and polls until the player reports
 * PLAYING.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;

public class QrCodeTest extends ExploreTestBase {

    @Test
    public void qrCodeInPreviewFrameSelectsItsPoiAndPlaysItsAudio() throws Exception {
        // Every media source reports a 5000 ms duration, so the player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        openExplore("1");
        Device.at(LAT, LON, 2190);
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");
        // The frame is built at the camera's own preview size so its byte length matches what the
        // QR handler expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frame("https://www.resort.example/qr/beacon/1-4", size.width, size.height);

        // the QR handler asks the camera for one preview frame every 2 s; the camera delivers the frame
        AppContext.AppContextMediaPlayerStatus audio = null;
        // Up to 100 rounds of 100 ms, about 10 s, which covers several of the handler's 2 s frame
        // requests.
        for (int i = 0; i < 100 && audio != AppContext.AppContextMediaPlayerStatus.PLAYING; i++) {
            // The frame is delivered only while a preview callback is registered, as it would be
            // for a requested frame.
            if (ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            AppRun.idle(100);
            audio = AppContext.instance().getAppState().getAppContextMediaPlayerStatus();
        }
        assertEquals(AppContext.AppContextMediaPlayerStatus.PLAYING, audio);
        assertEquals("Aussichtspunkt Jochpass", AppContext.instance().getCurrentPointOfInterest().getName());
    }

    /** A camera preview frame (NV21) showing the QR code of the text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full width * height luma plane followed by interleaved chroma at half that
        // size; 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 makes the chroma neutral; the luma bytes are overwritten below.
        Arrays.fill(frame, (byte) 128);
        // The code is centred using the matrix's real size. For a 640 px wide frame and a 300 px
        // code, left is 170.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean black = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight()
                        && code.get(x - left, y - top);
                // Only the luma plane is written, row by row: 0 for a black module, 255 for white.
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }
}
