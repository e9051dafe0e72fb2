/*
 * Command that only supplies its identifier; all other behavior is inherited unchanged from
 * AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class MapViewCenterUserLocationCommand extends AbstractCommand {
	
	public static String COMMAND_ID = "kFenraviaMapViewCenterUserLocationCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
}
