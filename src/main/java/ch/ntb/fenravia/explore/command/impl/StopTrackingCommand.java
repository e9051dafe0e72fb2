/*
 * Lets the user stop a running GPS tracking session through the app master. It is available only
 * when the base check passes, tracking is running and the GPS tracker preference is on. It watches
 * the same two notifications as the start-tracking command, and the running flag is tested with
 * opposite sense in each, so at most one of the two is available at a time.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class StopTrackingCommand extends AbstractCommand implements Notifiable {
	
	public static String COMMAND_ID = "kFenraviaStopTrackingCommand";

	public StopTrackingCommand() {
		NotificationCenter.defaultCenter().addObserver(AppState.isTrackingRunningChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("isGpsTrackerEnabled", this);
	}
	
	@Override
	public String getId() {
		return StopTrackingCommand.COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().getAppMaster().manageStopTracking();
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean available = false;
		if (!super.isAvailableWithArgs(args)) {
			return available = super.isAvailableWithArgs(args);
		} else {
			AppContext appContext = AppContext.instance();
			boolean isTrackingRunning = AppContext.instance().getAppState().isTrackingRunning();
			boolean isTrackerEnabled = appContext.getPreferences().isGpsTrackerEnabled();
			// With the tracker disabled in the preferences, the command stays unavailable even
			// while tracking runs.
			if (isTrackingRunning && isTrackerEnabled) {
				available = true;
			}
		}
		return available;
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}
}
