/*
 * Supplies only its identifier; execution and availability are whatever AbstractCommand provides.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class OpenSearchFieldCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenSearchFieldCommand";
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
}
