/*
 * In panorama mode ("2"), the background scrolls with the device's heading, and the capture
 * command alone leads to one saved photo. No camera callbacks are fired here. The device is placed
 * next to the panorama point, so that point becomes the current one.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.view.explore.PanoramaBackground;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaTest extends ExploreTestBase {

    @Test
    public void panoramaScrollsWithHeadingAndCaptureSavesStitchedPhoto() throws Exception {
        Activity explore = openExplore("2");
        Device.at(46.78010, 8.42010, 2207);
        assertEquals("Jochpass", AppContext.instance().getCurrentPanoramaPoint().getName());
        PanoramaBackground background = Device.find(explore.getWindow().getDecorView(), PanoramaBackground.class);
        Device.face(90);
        // The scroll is read once after facing 90 and once after facing 100. Only the difference
        // is checked, so the test does not depend on where north falls in the image.
        int east = background.getScrollX();
        Device.face(100);
        int further = background.getScrollX();
        // the 800x200 image of the 360 degrees is shown 720 / 0.6 px high, so 4800 px wide
        assertEquals(4800 * 10 / 360.0, further - east, 2);
        AppRun.screenshot(explore, new File(System.getProperty("screenshots", "target/screenshots"), "explore-panorama.png"));

        AppRun.execute(explore, "kFenraviaCaptureImageCommand", null);
        File[] photos = savedPhotos();
        assertEquals(1, photos.length);
        assertTrue(new File(AppRun.app().getFilesDir(), photos[0].getName()).exists());
    }
}
