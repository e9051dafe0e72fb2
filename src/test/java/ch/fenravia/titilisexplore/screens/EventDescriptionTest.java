/*
 * Checks that the description screen shows the event placed in AppContext before its open command
 * runs. The title is read from a TextView. The description, date-and-location and organizer parts
 * are read from WebViews, through the HTML Robolectric recorded as last loaded.
 */
package ch.fenravia.titilisexplore.screens;

import static ch.fenravia.titilisexplore.screens.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.EventDescriptionActivity;

@RunWith(RobolectricTestRunner.class)
public class EventDescriptionTest {

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    /**
     * Returns the data string of the last loadData call Robolectric recorded for that WebView;
     * callers test with contains because the screen may wrap the text in further markup.
     */
    private static String html(Activity a, String id) {
        return shadowOf((WebView) view(a, id)).getLastLoadData().data;
    }

    @Test
    public void descriptionShowsTheCurrentEvent() {
        Activity home = Screens.home();
        // The event is set before the command so the opened screen finds it; the expected title,
        // description, location and organizer below are fields of Screens.event().
        AppContext.instance().setCurrentEventItem(Screens.event());
        Activity screen = AppRun.execute(home, "kFenraviaOpenDescriptionCommand", null);
        assertTrue(screen instanceof EventDescriptionActivity);
        assertEquals("Fackelabfahrt", ((TextView) view(screen, "eventTitle")).getText().toString());
        assertTrue(html(screen, "eventDescription").contains("<p>Mit Fackeln ins Tal.</p>"));
        assertTrue(html(screen, "eventDateAndLocation").contains("Engelberg"));
        assertTrue(html(screen, "eventOrganizer").contains("Skischule"));
    }
}
