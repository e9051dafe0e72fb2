/*
 * Debug command that asks the app master from the shared AppContext to open the navigation risk
 * assumption dialog. It takes no arguments, is always enabled, has tracking switched off and has
 * an empty image name.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class OpenNavigationRiskAssumptionDialogDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugOpenNavigationRiskAssumptionDialogDebugCommand";

    // Overrides
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // The command args are ignored, and the whole dialog request goes through the AppContext
        // singleton's app master.
        AppContext.instance().getAppMaster().DEBUGOpenNavigationRiskAssumptionDialog();
    }
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public boolean isEnabledWithArgs(CommandArgs args) { return true; }
    @Override
    public boolean isTrackingEnabled() { return false; }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) { return ""; }
}
