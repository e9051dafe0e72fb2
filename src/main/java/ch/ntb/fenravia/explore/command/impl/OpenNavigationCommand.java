/*
 * Starts the navigation activity through the application context under this command's identifier.
 * The arguments are never read, so every invocation does the same thing.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * This class implements a command to open the navigation activity
 */
public class OpenNavigationCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaOpenNavigationCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
		
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().startActivityByID(getId());
	}
}
