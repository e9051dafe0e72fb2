/*
 * Lets the user start navigation along the route already held in the app context, with the app
 * master doing the work. Availability needs the base check, a current route and no selected route
 * source. Enablement needs both range flags to be clear. The constructor subscribes to route
 * changes and notify re-fires the change signal, so listeners can re-query both checks whenever
 * the current route changes.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

import java.util.EnumSet;

public class StartNavigationWithCurrentRouteCommand extends AbstractCommand implements Notifiable {
	
	public static String COMMAND_ID = "kFenraviaStartNavigationWithCurrentRouteCommand";

	public StartNavigationWithCurrentRouteCommand() {
		NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
	}

	@Override
	public String getId() {
		return StartNavigationWithCurrentRouteCommand.COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().getAppMaster().manageStartNavigationWithCurrentRoute();
	}
	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		boolean enabled = true;
		AppContext appContext = AppContext.instance();
		AppState appState = appContext.getAppState();
		
		// Either flag alone is enough to disable the command; for example, being outside the
		// explore range gives enabled = false and logs the reason.
		enabled = !appState.areAnyRangeFlagsSet(EnumSet.of(AppState.FenraviaRange.OUT_OF_EXPLORE, AppState.FenraviaRange.OUT_OF_MARKED_SLOPE));
		if (!enabled) {
			FenraviaLog.i("not enabled because of OUT_OF_EXPLORE or OUT_OF_MARKED_SLOPE","");
		}
		return enabled;
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean available = true;
		if (!super.isAvailableWithArgs(args)) {
			return false;
		}
		// A null selected route source means the route starts at the device's own location; any
		// other source makes the command unavailable even when a route exists.
		boolean fromMyLocation = (AppContext.instance().getSelectedRouteSource() == null) ? true : false;
		boolean hasCurrentRoute = (AppContext.instance().getCurrentRoute() != null) ? true : false;
		available = hasCurrentRoute && fromMyLocation ? true : false;
		
		return available;
	}
}
