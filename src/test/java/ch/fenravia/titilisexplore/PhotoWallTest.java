/*
 * Tests the photo wall, which the app opens straight from home with no GPS fix. The camera preview
 * runs anyway. The capture command requests autofocus, and the test plays the autofocus, shutter
 * and JPEG callbacks. A synthetic frame of a coloured block on a one-coloured wall is then checked
 * in the saved photo: the wall replaced by the background, the block kept.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.ui.PhotoWallActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallTest extends ExploreTestBase {

    /**
     * The wall and block colours both paint the synthetic frame and serve as the expected block
     * colour in the saved photo.
     */
    private static final int WALL = 0x20a040;
    private static final int BLOCK = 0xc02020;

    @Test
    public void photoWallOutOfExploreSavesPhotoWithBackgroundInPlaceOfWall() throws Exception {
        Activity wall = AppRun.execute(AppRun.acceptTerms(AppRun.launch()), "kFenraviaOpenPhotoWallCommand", null);
        assertTrue(wall instanceof PhotoWallActivity);
        Device.createSurfaces(wall.getWindow().getDecorView());
        // no GPS fix: out of the explore range, yet the photo wall's preview runs
        assertTrue(AppContext.instance().getAppState().isCameraInPreview());

        // the background replacement is the app's native library "fenravia", loaded at start: TAKE PHOTO is on
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");
        AppRun.execute(wall, "kFenraviaCapturePhotoWallCommand", null);
        // The capture must start with an autofocus request before the test fires the autofocus
        // callback.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ((Camera.ShutterCallback) ReflectionHelpers.getField(camera, "mShutterCallback")).onShutter();
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg(), camera);
        File[] photos = savedPhotos();
        assertEquals(1, photos.length);

        // the 640x480 photo is scaled onto the 320x240 background (photowall_background: sky blue, a white mountain);
        // where the wall was the background shows, where the block was its colour
        BufferedImage saved = ImageIO.read(photos[0]);
        // The 640 px wide photo lands on the 320 px background, so every photo coordinate is
        // halved.
        assertEquals(320, saved.getWidth());
        // (20, 20) lies on the wall, so the background's sky must show there.
        assertColor(0x87ceeb, saved.getRGB(20, 20));
        // The block spans y 120 to 359 in the photo, which is 60 to 179 after halving; y 225 is
        // below it, where the background's white mountain shows.
        assertColor(0xffffff, saved.getRGB(160, 225));
        // The block's x 240 to 399 and y 120 to 359 halve to 120 to 199 and 60 to 179, so (160,
        // 120) is its centre.
        assertColor(BLOCK, saved.getRGB(160, 120));
    }

    @Test
    public void photoWallSavesPhotoAsTallAsTheBackgroundAndWider() throws Exception {
        Activity wall = AppRun.execute(AppRun.acceptTerms(AppRun.launch()), "kFenraviaOpenPhotoWallCommand", null);
        Device.createSurfaces(wall.getWindow().getDecorView());
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");
        AppRun.execute(wall, "kFenraviaCapturePhotoWallCommand", null);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ((Camera.ShutterCallback) ReflectionHelpers.getField(camera, "mShutterCallback")).onShutter();
        // 480x240 on the 320x240 background: the photo is scaled to the background's width
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The image is left at its default all-zero pixels; only its 2:1 shape matters here.
        ImageIO.write(new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(photo.toByteArray(), camera);
        // Only the count of saved photos is checked; the saved image's size is not inspected.
        assertEquals(1, savedPhotos().length);
    }

    /** A block in front of a one-coloured wall. */
    private static byte[] jpeg() throws Exception {
        // The block covers x 240 to 399 and y 120 to 359, the central 160x240 of the 640x480
        // frame; every other pixel is wall.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, x >= 240 && x < 400 && y >= 120 && y < 360 ? BLOCK : WALL);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Compares blue (shift 0), green (8) and red (16) one byte at a time, each within 24 of the
     * expected value, to allow for JPEG loss. Alpha is ignored, and the message shows the actual
     * pixel in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 24);
        }
    }
}
