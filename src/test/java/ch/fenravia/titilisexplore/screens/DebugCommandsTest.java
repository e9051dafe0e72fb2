/*
 * Checks the debug command list and the update-check screen. The list must hold one row per
 * command the default CommandService registers. Three rows are picked by their primary search text
 * and each is confirmed through the latest alert dialog's positive button. Their effects are then
 * read from files under the local root directory and from the preferences. The update check is run
 * twice, before and after the date picker is changed, and must give opposite answers.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.CheckForChangeActivity;
import ch.ntb.fenravia.explore.ui.DebugCommandsActivity;

@RunWith(RobolectricTestRunner.class)
public class DebugCommandsTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    /**
     * Clicks the check button, then polls the result text while it still reads "checking...",
     * idling 300 ms per round for at most 20 rounds (about 6 s). It returns whatever text is shown
     * then, so a timeout surfaces as "checking..." in the caller's assertion.
     */
    private static String check(Activity screen) {
        TextView result = (TextView) view(screen, "checkForChangeResult");
        view(screen, "checkForChangeButton").performClick();
        for (int i = 0; i < 20 && result.getText().toString().equals("checking..."); i++) {
            AppRun.idle(300);
        }
        return result.getText().toString();
    }

    @Test
    public void listRunsThePickedCommandsAndTheUpdateCheckAnswersForThePickedTime() {
        Activity home = Screens.home();
        Activity debug = AppRun.execute(home, "kDebugOpenDebugCommandsViewController", null);
        assertTrue(debug instanceof DebugCommandsActivity);
        ListView list = (ListView) view(debug, "commandsListView");
        // The adapter must hold exactly one row per registered command id.
        assertEquals(CommandService.defaultService().getRegisteredCommandIds().size(), list.getAdapter().getCount());

        // Range restriction is switched off first so that the reset command's effect can be seen:
        // the later assertion expects it on again.
        AppContext.instance().getPreferences().setRangeRestriction(false);
        // The ids run in this order; the positive button of the latest dialog is clicked without a
        // check, so a pick that opens no dialog fails at that click.
        for (String id : new String[] {"kDebugRouteTestCommand", "kDebugResetPreferencesUserSettingsToDefaultDebugCommand", "kDebugPrintCommandsCommand"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((IDuplexSearchItem) list.getAdapter().getItem(i)).getPrimarySearchText().equals(id)) {
                    list.performItemClick(null, i, i);
                }
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Each command gets 2000 ms of idle time to finish before the next one is picked.
            AppRun.idle(2000);
        }
        // Each command leaves its own trace: the route test writes a non-empty routes file and a
        // tours file, the reset restores range restriction, and the print writes a non-empty
        // commands file named after app_name.
        File root = new File(AppContext.instance().getPathProvider().getLocalRootDirectory());
        assertTrue(new File(root, "routes_android.txt").length() > 0);
        assertTrue(new File(root, "tours_android.txt").exists());
        assertTrue(AppContext.instance().getPreferences().isRangeRestriction());
        assertTrue(new File(root, "commandos_" + home.getString(R.string.app_name) + ".txt").length() > 0);
        // Back leaves the list, so the update check is opened from home.
        AppRun.back();

        Activity updateCheck = AppRun.execute(home, "kDebugOpenCheckForChangeDebugCommand", null);
        assertTrue(updateCheck instanceof CheckForChangeActivity);
        // With the picker's initial date the check must report "false"; after updateDate changes
        // the picker (months count from 0), the same check must report "true".
        assertEquals("false", check(updateCheck));
        ((DatePicker) view(updateCheck, "datePicker")).updateDate(2000, 0, 1);
        assertEquals("true", check(updateCheck));
    }
}
