/*
 * Runs five website commands from home and checks each one. The command must open the expected
 * activity class, load the expected URL and have JavaScript on. Each case then goes back home
 * before the next. A point of interest and an event are set in AppContext first, so the
 * SHOW_POI_URL and SHOW_EVENT_URL arguments resolve to their URLs.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.TitlisWebsiteActivity;
import ch.ntb.fenravia.explore.ui.WebsiteActivity;
import ch.ntb.fenravia.explore.ui.WebsiteWithPermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class WebsiteCommandsTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    @Test
    public void eachWebsiteCommandOpensItsScreenOnTheUrlItResolved() {
        Activity home = Screens.home();
        AppContext ctx = AppContext.instance();
        // The point at index 2 supplies the URL the SHOW_POI_URL case expects.
        ctx.setCurrentPointOfInterest(ctx.getCurrentCustomer().getModel().getPointOfInterest(2));
        // The event from Screens.event() supplies the URL the SHOW_EVENT_URL case expects.
        ctx.setCurrentEventItem(Screens.event());
        // Each row holds the command id, the argument passed to execute, the exact activity class
        // and the expected URL. Arguments are string resource names, keys for the current point or
        // event, or a literal URL, as in the last row. The terms row reads its expected URL from
        // the string resource.
        Object[][] cases = {
                {"kFenraviaShowWebsiteURLCommand", "titlis_transport_bus_url", WebsiteActivity.class, "https://www.resort.example/de/anreise/bus/"},
                {"kFenraviaShowTitlisWebsiteURLCommand", "SHOW_POI_URL", TitlisWebsiteActivity.class, "https://www.resort.example/de/gastronomie/jochpass"},
                {"kFenraviaShowWebsiteURLWithPermissionCommand", "SHOW_EVENT_URL", WebsiteWithPermissionActivity.class, "https://www.resort.example/events/7"},
                {"kFenraviaShowWebsiteTermsAndConditionsCommand", "terms_and_conditions_url", WebsiteActivity.class, home.getString(R.string.terms_and_conditions_url)},
                {"kFenraviaOpenMembersAreaHelpCommand", "https://www.resort.example/help", WebsiteActivity.class, "https://www.resort.example/help"},
        };
        for (Object[] c : cases) {
            Activity site = AppRun.execute(home, (String) c[0], (String) c[1]);
            // assertSame on the classes demands the exact class, so a subclass fails.
            assertSame(c[2], site.getClass());
            WebView web = (WebView) view(site, "website_web_view");
            // Robolectric's last loaded URL is compared, so the URL the screen passed to the
            // WebView must match exactly.
            assertEquals(c[3], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            // Each case must leave home in front again, so the next case starts from the same
            // screen.
            assertSame(home, AppRun.back());
        }
    }
}
