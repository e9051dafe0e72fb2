/*
 * Executing this command only posts a notification whose name is the command's id, with itself as
 * sender and no payload. Availability comes from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class CloseRouteContextViewCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaCloseRouteContextViewCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public void executeWithArgs(CommandArgs args) throws Exception {
		NotificationCenter.defaultCenter().postNotification(this,getId(), null);
	};

}
