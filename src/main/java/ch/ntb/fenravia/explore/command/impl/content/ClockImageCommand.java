/*
 * A command with a fixed id whose execution is a no-op. Unlike most sibling commands here, it
 * keeps AbstractCommand's content-provider and tracking settings.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class ClockImageCommand extends AbstractCommand {

	static public String COMMAND_ID = "kContentClockImageCommand";
	
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs commandArgs) throws Exception {
		;
	}
}
