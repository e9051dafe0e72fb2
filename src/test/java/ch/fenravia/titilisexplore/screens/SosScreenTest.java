package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.host.AppRun;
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
        Activity sos = AppRun.execute(home, "kFenraviaOpenSosCommand", null);
        assertTrue(sos instanceof SosActivity);

        // a fix on the Standabfahrt, between its points 5 and 6 of the stand-in's map
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.7805);
        fix.setLongitude(8.406);
        fix.setAltitude(2060);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) sos.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppRun.idle(2000);
        String shown = ((TextView) view(sos, "actualLocationTextView")).getText().toString();
        assertTrue(shown, shown.contains("46.7805") && shown.contains("8.406") && shown.contains("Standabfahrt"));
    }
}
