/*
 * Command labelled "DEVELOPER VERSION" that is offered only in debug builds, as a visible marker
 * of the build type.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class DeveloperSettingWarningDebugCommand extends AbstractCommand {
	public static String COMMAND_ID =  "kDebugDeveloperSettingWarningDebugCommand";
	
	public DeveloperSettingWarningDebugCommand() {
	}
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public String getCommandLabelWithArgs(CommandArgs args) {
		return "DEVELOPER VERSION";
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		// The base availability is narrowed, never widened. The command is available only when the
		// base class allows it and the build type is DEBUG; every other build type turns it off.
		boolean ret = super.isAvailableWithArgs(args);
		if (ret) {
			switch (AppContext.instance().getAppState().getAppBuildType()) {
			case DEBUG:
				ret = true;
				break;
			default:
				ret = false;
			}
		}
		return ret;
	}
}
