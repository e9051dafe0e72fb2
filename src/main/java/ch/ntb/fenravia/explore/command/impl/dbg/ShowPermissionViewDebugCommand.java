/*
 * Debug command that asks the app master from AppContext to show all permissions and settings. It
 * is labelled "show permission and settings", is always enabled, is not tracked and has an empty
 * image name.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowPermissionViewDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugShowPermissionViewDebugCommand";

    // Overrides
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // The command args play no part; the view is opened entirely by the app master.
        AppContext.instance().getAppMaster().DEBUGShowAllPermissionsAndSettings();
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
    public String getCommandLabelWithArgs(CommandArgs args) { return "show permission and settings"; }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) { return ""; }
}
