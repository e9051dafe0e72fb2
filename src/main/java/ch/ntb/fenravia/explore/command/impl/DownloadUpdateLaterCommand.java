/*
 * Always available and enabled. Executing it clears the app state's data-update-available flag
 * without starting any download. Any throwable from that call is caught and logged at debug level,
 * so this body never throws the declared Exception.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class DownloadUpdateLaterCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaDownloadUpdateLaterCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		try {	
			AppContext.instance().getAppState().setIsDataUpdateAvailable(false);
		} catch (Throwable tr) {
			FenraviaLog.d(tr, "");
		}
	}	
}
