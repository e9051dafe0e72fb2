/*
 * The notification carries this command as sender and no payload, so observers of that id can
 * react to the switch. No availability or enablement check is overridden, so both come from the
 * base class. The command still re-fires its change signal on context, explore-mode and range
 * notifications so listeners re-query them.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

/**
 * Toggles the camera and posts a notification with this command's id.
 */
public class SwitchCameraCommand extends AbstractCommand implements Notifiable {
	
	public static String COMMAND_ID = "kFenraviaSwitchCameraCommand";

	public SwitchCameraCommand() {
		NotificationCenter.defaultCenter().addObserver("appContextChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
	}

	@Override
	public String getId() {
		return SwitchCameraCommand.COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

	@Override
	public void executeWithArgs(CommandArgs args) {
		AppState appState = AppContext.instance().getAppState();
		// The toggle runs before the post, so observers that read the app state on the
		// notification already see the new camera.
		appState.toggleCamera();
		NotificationCenter.defaultCenter().postNotification(this, COMMAND_ID, null);
	}
}
