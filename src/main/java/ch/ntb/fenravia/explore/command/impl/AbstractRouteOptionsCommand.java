/*
 * Abstract base for route option commands. It holds a navigation route and a category set from
 * outside, and as a Notifiable it turns any notification it receives into a change event for its
 * observers.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.explore.command.AbstractCommand;

public abstract class AbstractRouteOptionsCommand extends AbstractCommand implements Notifiable {

    public static String COMMAND_ID = "kFenraviaAbstractRouteOptionsCommand";

    protected NavigationRoute navigationRoute;
    /**
     * Starts as an empty string rather than null, so log lines printed before setCategory show an
     * empty value.
     */
    protected String category = "";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    //region Property Getters And Setters

    public Route getNavigationRoute() {
        // NavigationRoute is returned through its supertype Route.
        return this.navigationRoute;
    }

    public void setNaviagtionRoute(NavigationRoute navigationRoute) {
        // The route must be non-null, because its highest category is logged before it is stored.
        FenraviaLog.d("command with category %s set route with %s", category, navigationRoute.getHighestCategory());
                this.navigationRoute = navigationRoute;
    }

    public void setCategory(String category) {
        FenraviaLog.d("pev cat: %s, new cat %s", this.category, category);
        this.category = category;
    }

    //endregion Property Getters and Setters

    //region Notifiable Members

    @Override
    public void notify(FenraviaNotification notify) {
        // The notification's content is ignored; every notification leads observers to re-check
        // this command.
        fireChanged();
    }

    //endregion Notifiable
}
