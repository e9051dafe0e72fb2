/*
 * Starts the terms and conditions activity through the application context under this command's
 * identifier. The arguments are ignored and availability is left to AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class OpenTermsAndConditionCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenTermsAndConditionCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext.instance().startActivityByID(getId());
	}
}
