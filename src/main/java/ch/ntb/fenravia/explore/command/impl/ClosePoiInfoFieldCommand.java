/*
 * Clears the app context's current point of interest, then posts a notification named by this
 * command's id, with itself as sender and no payload, for any observer registered under that id.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ClosePoiInfoFieldCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaClosePoiInfoFieldCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		
		AppContext.instance().setCurrentPointOfInterest(null);
		NotificationCenter.defaultCenter().postNotification(this,getId(), null);
		
	}
}
