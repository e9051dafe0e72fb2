/*
 * Runs four commands that hand work to other apps and checks the intent each one starts. Each case
 * row gives the command id, its argument, the expected action and the expected data string. The
 * point of interest at index 2 is made current first so the CALL_POI argument resolves a phone
 * number. After the loop the last intent, the mail one, is checked for its recipient extra.
 */
package ch.fenravia.titilisexplore.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;

@RunWith(RobolectricTestRunner.class)
public class OutsideIntentCommandsTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Test
    public void browserExternalAppDialAndMailCommandsFireTheirIntents() {
        Screens.home();
        AppContext ctx = AppContext.instance();
        // The point at index 2 of the customer model is the one whose phone number the dial case
        // expects.
        ctx.setCurrentPointOfInterest(ctx.getCurrentCustomer().getModel().getPointOfInterest(2));
        String[][] cases = {
                {"kFenraviaShowWebsiteURLExternalCommand", "titlis_transport_train_url", Intent.ACTION_VIEW, "https://www.resort.example/de/anreise/zug/"},
                {"kFenraviaOpenExternalAppCommand", "titlis_transport_car_url", Intent.ACTION_VIEW, "https://www.resort.example/de/anreise/auto/"},
                {"kFenraviaCallPhoneNumberCommand", "CALL_POI", Intent.ACTION_DIAL, "tel:+41 41 555 01 20"},
                {"kFenraviaCreateEmailToCommand", "explore_contact_email", Intent.ACTION_SEND, null},
        };
        // The variable lives outside the loop so the last intent, from the mail case, can be
        // inspected after it.
        Intent fired = null;
        for (String[] c : cases) {
            // Executed as a button does; the intents leave the app, so they are read before anything else starts.
            CommandService.defaultService().executeCommandWithIdIfExecutable(c[0], new CommandArgs(ctx.getCurrentActivity(), c[1]));
            // getNextStartedActivity returns null when nothing was started, so a command that
            // fires no intent fails at getAction.
            fired = shadowOf(AppRun.app()).getNextStartedActivity();
            assertEquals(c[2], fired.getAction());
            // The mail case expects no data, so its expected data string is null.
            assertEquals(c[3], fired.getDataString());
        }
        // Only the mail intent is checked for EXTRA_EMAIL, which must hold exactly one address.
        assertArrayEquals(new String[] {"info@resort.example"}, fired.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
