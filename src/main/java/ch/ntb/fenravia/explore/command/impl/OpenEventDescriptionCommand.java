/*
 * Starts the event description activity by passing this command's identifier to the application
 * context, without reading the arguments.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Open the event description view.
 */
public class OpenEventDescriptionCommand extends AbstractCommand {
	
	public static String COMMAND_ID = "kFenraviaOpenDescriptionCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().startActivityByID(getId());
	}
}
