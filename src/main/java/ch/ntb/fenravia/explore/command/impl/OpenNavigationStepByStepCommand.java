/*
 * Posts a notification under its own identifier, then starts the step-by-step navigation activity
 * through the application context.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * This class implements a command to open the navigation step by step activity
 */
public class OpenNavigationStepByStepCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenNavigationStepByStepCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
		
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		final NotificationCenter notificationCenter = NotificationCenter.defaultCenter();
		// Posted before the activity is started, with this command as sender and null as payload;
		// moving it after the start call changes what observers see first.
		notificationCenter.postNotification(this, COMMAND_ID, null);
		
		AppContext.instance().startActivityByID(getId());
	}
}
