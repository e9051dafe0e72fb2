/*
 * Lets the user start GPS tracking through the app master. It is available only when the base
 * check passes, tracking is not running and the GPS tracker is enabled in the preferences. It
 * listens to tracking-state and tracker-setting notifications and fires a change on each, so
 * availability is re-evaluated when either changes.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class StartTrackingCommand extends AbstractCommand implements Notifiable {
	
	public static String COMMAND_ID = "kFenraviaStartTrackingCommand";

	public StartTrackingCommand() {
		NotificationCenter.defaultCenter().addObserver(AppState.isTrackingRunningChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("isGpsTrackerEnabled", this);
	}

	@Override
	public String getId() {
		return StartTrackingCommand.COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().getAppMaster().manageStartTracking();
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean available = false;
		if (!super.isAvailableWithArgs(args)) {
			return available = super.isAvailableWithArgs(args);
		} else {
			AppContext appContext = AppContext.instance();
			boolean isTrackingRunning = appContext.getAppState().isTrackingRunning();
			boolean isTrackerEnabled = appContext.getPreferences().isGpsTrackerEnabled();
			// This is the mirror of the stop-tracking check: with the tracker enabled, running
			// tracking hides this command and stopped tracking shows it.
			if (!isTrackingRunning && isTrackerEnabled) {
				available = true;
			} else {
				available = false;
			}
		}
		return available;
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}
}
