/*
 * Command that only supplies its identifier; execution and availability come unchanged from
 * AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class ChoosePoiCategoryCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaChoosePoiCategoryCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
}
