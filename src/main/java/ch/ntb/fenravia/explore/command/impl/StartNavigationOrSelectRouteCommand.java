/*
 * Chooses between starting navigation and selecting a route, depending on whether the inherited
 * navigationRoute is the app's current route. The constructor registers for current-route change
 * notifications, which the inherited notify handles, so availability can change after
 * setCurrentRoute.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class StartNavigationOrSelectRouteCommand extends AbstractRouteOptionsCommand
{
    public static String COMMAND_ID = "kFenraviaStartNavigationOrSelectRouteCommand";

    public StartNavigationOrSelectRouteCommand()
    {
        init();
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    private void init() {

        NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        AppContext appContext = AppContext.instance();

        // Compared by reference. A route that is equal in content but is a different object counts
        // as not current, so execution selects it instead of starting navigation.
        if (navigationRoute == appContext.getCurrentRoute()) {

            appContext.getAppMaster().manageStartNavigationWithCurrentRoute();
        }
        else {

            appContext.setCurrentRoute(navigationRoute);
        }
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean fromMyLocation = AppContext.instance().getSelectedRouteSource() == null?true:false;

        boolean isCurrentRoute = false;

        if (navigationRoute == AppContext.instance().getCurrentRoute()) {
            isCurrentRoute = true;
        }

        // A route that is not current is always available; selecting it skips the base check. The
        // current route is available only when getSelectedRouteSource returns null and
        // isConfiguredAsNotAvailable returns false.
        return !isCurrentRoute?true:(fromMyLocation && !isConfiguredAsNotAvailable());
    }
}
