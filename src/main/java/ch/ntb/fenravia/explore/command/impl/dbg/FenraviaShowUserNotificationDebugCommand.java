/*
 * Debug command labelled "show Notification" that supplies only its identity and menu data. It is
 * always enabled, left out of tracking and has an empty image name. It does not override
 * executeWithArgs, so running it does whatever AbstractCommand provides.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class FenraviaShowUserNotificationDebugCommand extends AbstractCommand {
	public static String COMMAND_ID = "kDebugFenraviaShowUserNotificationDebugCommand";
	
	public FenraviaShowUserNotificationDebugCommand() {
	}

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}

	@Override
	public String getCommandLabelWithArgs(CommandArgs args) {
		return "show Notification";
	}

	@Override
	public String getCommandImageNameWithArgs(CommandArgs args) {
		return "";
	}
}
