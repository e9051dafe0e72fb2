/*
 * Checks the app's start without the explore base class. The application from the manifest is the
 * app's own class. The first screen is the terms screen, and the command service already knows its
 * commands there. After the terms are accepted, the home screen shows with the acceptance stored
 * and its two title fields filled.
 */
package ch.fenravia.titilisexplore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.home.TitlisHomeActivity;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Test
    public void startsFromManifestThroughTermsToHomeWithCommandsAndLiftStatus() {
        assertTrue(AppRun.app() instanceof TitlisApplication);
        Activity first = AppRun.launch();
        assertTrue(first instanceof TermsAndConditionsActivity);
        // This is looked up before the terms are accepted, so the commands are registered at
        // launch.
        assertNotNull(CommandService.defaultService().getCommand("kFenraviaOpenPoiInMapCommand"));

        Activity home = AppRun.acceptTerms(first);
        assertTrue(home instanceof TitlisHomeActivity);
        assertTrue(AppContext.instance().getPreferences().isTermsAndConditionsAccepted());
        // The expected texts are the exact strings the two home title fields must show.
        assertEquals("1 | 2", ((TextView) home.findViewById(R.id.offeneTitle1)).getText().toString());
        assertEquals("2 | 3", ((TextView) home.findViewById(R.id.offeneTitle2)).getText().toString());
    }
}
