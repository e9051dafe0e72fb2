package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The command to open the point of interest description activity.
 * <p>
 * This class implements the command to open the point of interest description 
 * activity.
 */
public class OpenPoiDescriptionCommand extends AbstractCommand {
	
	public static String COMMAND_ID = "kFenraviaOpenPoiDescriptionCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// Relies on the current point of interest already held by the app context.
		AppContext.instance().startActivityByID(getId());
	}
}
