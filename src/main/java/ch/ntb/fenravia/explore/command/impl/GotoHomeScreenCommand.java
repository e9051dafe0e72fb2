/*
 * Asks the app master to open the home screen. Execution does nothing while the current activity
 * is the terms-and-conditions screen. The command is available only when the app context has a
 * home activity class and the base check passes.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;

public class GotoHomeScreenCommand extends AbstractCommand {
	
	public static String COMMAND_ID = "kFenraviaGotoHomeScreenCommand";
		
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		if (!(AppContext.instance().getCurrentActivity() instanceof TermsAndConditionsActivity))
			AppContext.instance().getAppMaster().manageOpenHomeScreenCommand();
	}
	
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {	
		return AppContext.instance().getHomeActivityClass() != null && super.isAvailableWithArgs(args);
	}
}
