/*
 * Drives the configuration screen in a Robolectric run and checks three of its controls against
 * the shared AppContext. The screen is reached by executing the open command from home. The test
 * expects the first four executions to leave home in front and only the fifth to open the screen.
 * The range toggle and the GPS time picker are checked against the preferences, and the provider
 * spinner against both the live location listener and the stored class name.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.dbg.TestLocationListeners;
import ch.ntb.fenravia.explore.ui.ConfigurationActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreenTest {

    @BeforeClass
    public static void host() {
        // The host is started once for the class, before any test builds activities.
        AppRun.startHost();
    }

    @Test
    public void fifthTapOpensItAndItsControlsChangeThePreferencesAndTheLocationSource() {
        Activity home = Screens.home();
        AppContext ctx = AppContext.instance();
        // Each of the four executions must hand back home itself; the fifth is checked next, so
        // changing this count changes which call is expected to open the screen.
        for (int i = 0; i < 4; i++) {
            assertSame(home, AppRun.execute(home, "kFenraviaOpenConfigurationCommand", null));
        }
        Activity config = AppRun.execute(home, "kFenraviaOpenConfigurationCommand", null);
        assertTrue(config instanceof ConfigurationActivity);

        // The flag is read before the click, so the assertion holds whichever value earlier state
        // left behind.
        boolean range = ctx.getPreferences().isRangeRestriction();
        view(config, "toggleButtonOutOfRange").performClick();
        assertEquals(!range, ctx.getPreferences().isRangeRestriction());

        NumberPicker lowAccuracyTime = (NumberPicker) view(config, "numberPickerLowAccTimeGPS");
        // The change listener is called directly with new value 42, and the test expects the
        // preference to be stored as 42 * 1000 = 42000.
        shadowOf(lowAccuracyTime).getOnValueChangeListener().onValueChange(lowAccuracyTime, lowAccuracyTime.getValue(), 42);
        assertEquals(42000, ctx.getPreferences().getLowAccTimeGPS());

        Spinner providers = (Spinner) view(config, "SpinnerLocationProvider");
        // The entry is found by its label, not by a fixed position, so item order may change; if
        // no label matches, nothing is selected and the class assertion below fails.
        for (int i = 0; i < providers.getCount(); i++) {
            if (providers.getItemAtPosition(i).toString().equals("NavigationTest")) {
                providers.setSelection(i);
            }
        }
        // The test idles 1000 ms so the handling of the selection can run before the listener and
        // the preference are read.
        AppRun.idle(1000);
        // Both the live listener's exact class and the class name saved in preferences must name
        // NavigationTest.
        assertSame(TestLocationListeners.NavigationTest.class, ctx.getLocationListener().getClass());
        assertEquals(TestLocationListeners.NavigationTest.class.getName(), ctx.getPreferences().getSensorProxyClassName());
    }
}
