/*
 * Debug command that opens the screen registered for its own id by passing getId() to
 * AppContext.startActivityByID. It is always enabled and left out of tracking.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class OpenCheckForChangeDebugCommand extends AbstractCommand {
	public static String COMMAND_ID =  "kDebugOpenCheckForChangeDebugCommand";
	
	public OpenCheckForChangeDebugCommand() {
	}
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// The activity to open is resolved inside AppContext from this command's id string.
		AppContext.instance().startActivityByID(getId());
	}
	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
