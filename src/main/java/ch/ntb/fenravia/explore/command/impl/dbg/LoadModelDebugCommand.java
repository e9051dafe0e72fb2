/*
 * Debug command that reloads the app model through AppContext.loadModel on the calling thread,
 * logging its id first. It is always enabled and left out of tracking; its label and image come
 * from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class LoadModelDebugCommand extends AbstractCommand {
public static String COMMAND_ID = "kDebugResetLoadModelDebugCommand";
	
	public LoadModelDebugCommand() {
	}
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		FenraviaLog.d("execute %s", COMMAND_ID);
		AppContext appContext = AppContext.instance();
		// Loading runs synchronously, so any exception it throws propagates out of
		// executeWithArgs.
		appContext.loadModel();
	}
	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
