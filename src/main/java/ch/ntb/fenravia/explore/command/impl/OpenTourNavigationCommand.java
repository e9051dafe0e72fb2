package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The command to open the tour navigation activity.
 * <p>
 * This class implements the command to open the tour navigation activity. 
 */
public class OpenTourNavigationCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenTourNavigationCommand";
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// Starts the activity registered under this command's id.
		AppContext.instance().startActivityByID(getId());
	}
}
