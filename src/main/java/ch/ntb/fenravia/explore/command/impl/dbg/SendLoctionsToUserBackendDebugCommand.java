/*
 * Debug command that asks the GPS tracker from AppContext to try sending locations to the user
 * backend. It is always enabled, not tracked and has an empty image name.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class SendLoctionsToUserBackendDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugSendLoctionsToUserBackendDebugCommand";

    // Overrides
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // The args are ignored; all behaviour lives in the tracker's debug-only method, and its
        // exceptions propagate to the caller.
        AppContext.instance().getGpsTracker().trySendLocationsToUserBackend_DEBUG_ONLY();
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
    public String getCommandLabelWithArgs(CommandArgs args) { return "show Notification"; }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) { return ""; }
}
