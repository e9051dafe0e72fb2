/*
 * Checks that tapping the image on the first page of the home screen's pager opens ImageActivity.
 * The URL stored in AppContext must be the expected one. The photo view must show a decoded
 * picture of known size rather than the layout's placeholder.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.ImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageScreenTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Test
    public void tappedWebcamOpensInThePhotoView() {
        Activity home = Screens.home();
        // Child 0 of the pager is the first page; the image view inside it is found by its R.id.
        View webcam = ((ViewGroup) home.findViewById(R.id.fragmentPagerAdapter)).getChildAt(0).findViewById(R.id.image);
        // A down followed by an up at the same time and at point (1, 1) forms a plain tap for the
        // view's touch handling.
        long t = SystemClock.uptimeMillis();
        webcam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        webcam.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The test expects AppRun.settle to hand back the activity in front once the tap's work
        // has run.
        Activity image = AppRun.settle();
        assertTrue(image instanceof ImageActivity);
        assertEquals("https://webcams.example/webcam/zoom/summit.jpg", AppContext.instance().getImageUrl());
        // the stand-in's webcam picture (320 x 180) in place of the layout's placeholder
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(image, "photo_view")).getDrawable()).getBitmap();
        // Width and height are both checked, so a picture of another size, or a scaled copy,
        // fails.
        assertEquals(320, shown.getWidth());
        assertEquals(180, shown.getHeight());
    }
}
