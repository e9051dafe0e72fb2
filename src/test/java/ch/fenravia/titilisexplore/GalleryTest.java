/*
 * Exercises the photo gallery on the running app. Each test launches the home screen, accepts the
 * terms, writes photo files with chosen modification times into the app's photo folder, and opens
 * the gallery through its show command. Commands are dispatched by string id and views are found
 * in the window's decor view. The gallery's item list is read by reflection, and the same list
 * instance is checked after a delete, so the gallery is expected to change it in place.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;
import ch.ntb.fenravia.explore.ui.gallery.GalleryItem;

public class GalleryTest extends ExploreTestBase {

    @Test
    public void galleryListsNewestFirstSharesSingleAndDeletesSelected() throws Exception {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        // The older file is stamped 60000 ms (one minute) before the newer one, and the date in
        // its name is one day earlier, so the newer file comes first by either measure.
        File older = photo("Titlis_20260101_100000.jpg", System.currentTimeMillis() - 60000);
        File newer = photo("Titlis_20260102_100000.jpg", System.currentTimeMillis());
        Activity gallery = AppRun.execute(home, "kFenraviaShowGalleryCommand", null);
        // The list is read once and kept; the final size assertion checks this same instance after
        // the delete.
        List<GalleryItem> items = ReflectionHelpers.getField(gallery, "galleryItems");
        assertEquals(newer, items.get(0).getFile());
        assertEquals(older, items.get(1).getFile());

        GridView grid = Device.find(gallery.getWindow().getDecorView(), GridView.class);
        ViewPager pager = Device.find(gallery.getWindow().getDecorView(), ViewPager.class);
        // Position 1 is the older photo, so single view opens on it, and the share below must
        // attach the older file.
        grid.performItemClick(null, 1, 0);
        AppRun.idle(300);
        assertEquals(View.VISIBLE, pager.getVisibility());
        CommandService.defaultService().executeCommandWithIdIfExecutable("kFenraviaSharePhotoCommand", new CommandArgs(gallery, null));
        // The started intent wraps the real send intent in EXTRA_INTENT; type and stream are
        // checked on that inner intent.
        Intent send = shadowOf(AppRun.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", send.getType());
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));
        AppRun.execute(gallery, "kFenraviaCloseGallerySingleViewModeCommand", null);
        // Closing single-view mode must bring the grid back into view.
        assertEquals(View.VISIBLE, grid.getVisibility());

        // long press starts multi-select with the newer photo selected; delete asks, yes deletes it
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        AppRun.execute(gallery, "kFenraviaDeletePhotoCommand", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // A size of 1 shows the deleted photo also left the list the gallery holds, not only the
        // disk.
        assertEquals(1, items.size());
    }

    @Test
    public void singleViewDeleteAnsweredNoKeepsThatPhotoWhenAnotherIsDeleted() throws Exception {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        // Here the newer file is the one kept, so it sits at position 0 where single view opens,
        // and the file to delete is at position 1.
        File kept = photo("Titlis_20260102_100000.jpg", System.currentTimeMillis());
        File deleted = photo("Titlis_20260101_100000.jpg", System.currentTimeMillis() - 60000);
        Activity gallery = AppRun.execute(home, "kFenraviaShowGalleryCommand", null);
        GridView grid = Device.find(gallery.getWindow().getDecorView(), GridView.class);
        ViewPager pager = Device.find(gallery.getWindow().getDecorView(), ViewPager.class);
        grid.performItemClick(null, 0, 0);
        AppRun.idle(300);

        AppRun.execute(gallery, "kFenraviaDeletePhotoCommand", null);
        // Answering no must discard that request: after the later yes for page 1, the photo of
        // page 0 must still exist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(300);
        // Moving the pager to page 1 makes the next delete target the older photo.
        pager.setCurrentItem(1);
        AppRun.execute(gallery, "kFenraviaDeletePhotoCommand", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(300);
        assertTrue(kept.exists());
        assertFalse(deleted.exists());
    }

    @Test
    public void singlePhotoViewSurvivesRotation() throws Exception {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        photo("Titlis_20260101_100000.jpg", System.currentTimeMillis());
        Activity gallery = AppRun.execute(home, "kFenraviaShowGalleryCommand", null);
        Device.find(gallery.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        AppRun.idle(300);

        // Rotation must recreate the gallery as a new FenraviaGalleryActivity instance, and the
        // recreated screen shows its grid.
        Activity turned = AppRun.rotate();
        assertTrue(turned != gallery && turned instanceof FenraviaGalleryActivity);
        assertEquals(View.VISIBLE, Device.find(turned.getWindow().getDecorView(), GridView.class).getVisibility());
    }

    @Test
    public void recycledThumbnailCellKeepsThePhotoOfItsNewPosition() throws Exception {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        File first = photo("Titlis_20260102_100000.jpg", System.currentTimeMillis());
        // Overwrites the four-byte body with a real 8x8 JPEG, so loading the first thumbnail has
        // an image to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", first);
        photo("Titlis_20260101_100000.jpg", System.currentTimeMillis() - 60000);
        Activity gallery = AppRun.execute(home, "kFenraviaShowGalleryCommand", null);
        List<GalleryItem> items = ReflectionHelpers.getField(gallery, "galleryItems");
        GridView grid = Device.find(gallery.getWindow().getDecorView(), GridView.class);
        Bitmap second = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With no small bitmap the first thumbnail must still be loaded, which the loop below
        // waits for, while the second item already has one to show at once.
        items.get(0).setPhotoBitmapSmall(null);
        items.get(1).setPhotoBitmapSmall(second);

        // the cell starts loading the first thumbnail, then is recycled for the second photo
        View cell = grid.getAdapter().getView(0, null, grid);
        // Rebinding the same cell to position 1 happens before the first load can finish.
        grid.getAdapter().getView(1, cell, grid);
        // Polls at most 50 times with 100 ms idles, about five seconds, until the first thumbnail
        // exists.
        for (int i = 0; i < 50 && items.get(0).getPhotoBitmapSmall() == null; i++) {
            AppRun.idle(100);
        }
        assertTrue(items.get(0).getPhotoBitmapSmall() != null);
        ImageView shown = cell.findViewById(R.id.imageViewItemPhoto);
        // The finished load for position 0 must not replace the image of a cell now bound to
        // position 1, so it still shows the preset 4x4 bitmap.
        assertSame(second, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /**
     * Creates the named file in the app's photo folder with a short four-byte body and sets its
     * modification time to the given milliseconds, so each test can give its photos distinct ages.
     */
    private static File photo(String name, long time) throws Exception {
        File file = new File(AppContext.instance().getPhotoFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        file.setLastModified(time);
        return file;
    }
}
