package ch.fenravia.titilisexplore.screens;

import android.app.Activity;
import android.view.View;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.event_item.CooalaEventItem;

/** What the screen tests share: the start up to the home screen, views by id name, an event as the events feed gives it. */
final class Screens {

    private Screens() {
    }

    static Activity home() {
        // The terms are accepted on the way, so every caller starts on the home screen.
        return AppRun.acceptTerms(AppRun.launch());
    }

    static View view(Activity a, String id) {
        // Ids are looked up by name at run time. An unknown name gives 0, and findViewById then
        // gives null.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static CooalaEventItem event() {
        // Title, description HTML, location and organizer are what EventDescriptionTest checks.
        // The event URL is what WebsiteCommandsTest expects.
        return new CooalaEventItem(7, "hub", "https://www.resort.example/events/7", "https://www.resort.example/events/7.png",
                "1767225600000", "1767229200000", "https://www.resort.example/events/7/join", "/nonexistent", "Fackelabfahrt",
                null, "<p>Mit Fackeln ins Tal.</p>", "+41 41 555 01 77", "Engelberg", "Skischule");
    }
}
