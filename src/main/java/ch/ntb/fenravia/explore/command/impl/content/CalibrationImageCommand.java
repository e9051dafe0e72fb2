/*
 * A content-provider command with a fixed id. Executing it does nothing and tracking is switched
 * off, so everything else it supplies comes from AbstractCommand's defaults.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class CalibrationImageCommand extends AbstractCommand {

	static public String COMMAND_ID = "kContentCalibrationImageCommand";
	
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs commandArgs) throws Exception {
		;
	}
	
	@Override
	public boolean isContentProviderCommandOnly() {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
	

}
