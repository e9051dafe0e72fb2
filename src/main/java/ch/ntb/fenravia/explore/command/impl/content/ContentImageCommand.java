/*
 * A content-provider command with a fixed id. Execution does nothing and tracking is off, so what
 * it displays comes from AbstractCommand's defaults.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class ContentImageCommand extends AbstractCommand {

	static public String COMMAND_ID = "kContentImageCommand";
	
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs commandArgs) throws Exception {
		;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
	
	@Override
	public boolean isContentProviderCommandOnly() {
		return true;
	}
}
