/*
 * Checks that the SOS screen shows the current position and the slope it lies on. Fine-location
 * permission is granted in the shadow application and reported to home through
 * onRequestPermissionsResult before the screen opens. A fix is then pushed through Device, and the
 * location text is read after idling.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;
import ch.ntb.fenravia.explore.ui.SosActivity;

@RunWith(RobolectricTestRunner.class)
public class SosScreenTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Test
    public void sosShowsTheFixAndTheSlopeUnderIt() {
        Activity home = Screens.home();
        // the user grants the location, as the system reports it
        shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((BaseFragmentActivity) home).onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The permission is granted and reported before this command, so the screen opens with
        // location access already in place.
        Activity sos = AppRun.execute(home, "kFenraviaOpenSosCommand", null);
        assertTrue(sos instanceof SosActivity);

        // a fix on the Standabfahrt, between its points 5 and 6 of the stand-in's map
        Device.at(46.7805, 8.406, 2060);
        // The 2000 ms idle gives the fix time to reach the screen before its text is read.
        AppRun.idle(2000);
        String shown = ((TextView) view(sos, "actualLocationTextView")).getText().toString();
        // The shown text is passed as the failure message so a failing run prints it; it must
        // contain both coordinates as given and the slope name.
        assertTrue(shown, shown.contains("46.7805") && shown.contains("8.406") && shown.contains("Standabfahrt"));
    }
}
