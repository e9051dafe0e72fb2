package ch.fenravia.titilisexplore;

import android.app.Activity;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.fenravia.titilisexplore.host.ShadowYuvImage;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The camera-based jobs with the device's camera, motion sensors and GPS as input (host.Device), started as StartTest
 * starts the app. The device is held upright in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = ShadowYuvImage.class)
public abstract class ExploreTestBase {

    /** Aussichtspunkt Jochpass, the viewpoint of the default explore theme. */
    protected static final double POI_LAT = 46.78040;
    /**
     * The POI lies about 745 m east and 44 m north of LAT/LON: 0.00975 degrees of longitude times
     * cos(46.78) of 0.685, times 111.3 km.
     */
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

    /** The photos the app has saved to its album, once the save task has written one (at most ~10 s). */
    protected static File[] savedPhotos() {
        File[] photos = null;
        // the file is there before the save task has written it: wait for the task's end as well
        for (int i = 0; i < 100 && (photos == null || photos.length == 0 || AppContext.instance().getAppState().isPhotoSaveProcessRunning()); i++) {
            AppRun.idle(100);
            // Only files starting with "Titlis_" count, so test photos written by hand need the
            // same prefix.
            photos = AppContext.instance().getPhotoFolder().listFiles((dir, name) -> name.startsWith("Titlis_"));
        }
        return photos;
    }

    protected Activity openExplore(String mode) {
        // The terms must be accepted before the home activity can run the command. The tests pass
        // "1" for the live view and "2" for the panorama.
        Activity explore = AppRun.execute(AppRun.acceptTerms(AppRun.launch()), "kFenraviaOpenExploreCommand", mode);
        // The surfaces can only be created once the explore activity's views exist, and the camera
        // preview tests rely on them.
        Device.createSurfaces(explore.getWindow().getDecorView());
        return explore;
    }
}
