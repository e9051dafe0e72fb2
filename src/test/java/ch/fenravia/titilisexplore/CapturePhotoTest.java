/*
 * Runs the live explore photo capture end to end. It opens explore mode "1", places the device,
 * sends the capture command, and then fires the camera's autofocus, shutter and JPEG callbacks
 * itself, in the order a device would. It then checks the saved photo's size, its copy in the
 * app's files directory, and that the gallery lists it first.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;
import ch.ntb.fenravia.explore.ui.gallery.GalleryItem;

public class CapturePhotoTest extends ExploreTestBase {

    @Test
    public void captureInLiveExploreSavesPhotoWithThumbnailListedInGallery() throws Exception {
        Activity explore = openExplore("1");
        Device.at(LAT, LON, 2190);
        // The manager keeps the camera in a static field, so it is read by reflection; the test
        // needs it to reach its shadow and the callbacks the app gave it.
        Camera camera = ReflectionHelpers.getStaticField(FenraviaCameraManager.class, "camera");

        AppRun.execute(explore, "kFenraviaCaptureImageCommand", null);
        // the camera focuses, releases the shutter and delivers the JPEG
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ((Camera.ShutterCallback) ReflectionHelpers.getField(camera, "mShutterCallback")).onShutter();
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg(640, 480), camera);
        // savedPhotos polls until a file with the photo prefix exists and the save task has ended,
        // so the count is not read while the photo is half written.
        File[] photos = savedPhotos();
        assertEquals(1, photos.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds only the JPEG header is read, so outWidth and outHeight give the
        // stored size without decoding pixels; 640x480 shows the photo kept the delivered frame's
        // size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getPath(), size);
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);
        // The same file name must also exist in the app's private files directory, next to the
        // copy in the photo folder.
        assertTrue(new File(AppRun.app().getFilesDir(), photos[0].getName()).exists());

        Activity gallery = AppRun.execute(explore, "kFenraviaShowGalleryCommand", null);
        assertTrue(gallery instanceof FenraviaGalleryActivity);
        List<GalleryItem> items = ReflectionHelpers.getField(gallery, "galleryItems");
        // items.get(0) throws if the gallery is empty, so this also proves the list is not empty.
        assertEquals(photos[0], items.get(0).getFile());
    }

    /**
     * Makes a JPEG like the one a camera delivers: the rows above height / 2 get one colour and
     * the rest another, so for 480 rows, rows 0 to 239 are the first colour.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, y < height / 2 ? 0x87ceeb : 0xf0f0f0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
