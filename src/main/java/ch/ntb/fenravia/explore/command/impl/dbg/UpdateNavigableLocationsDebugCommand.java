/*
 * Debug command that asks AppContext to update its navigable locations through a debug-only
 * method. It is always enabled and not tracked.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class UpdateNavigableLocationsDebugCommand extends AbstractCommand{

    // Attributes
    public static String COMMAND_ID = "kDebugUpdateNavigableLocationsDebugCommand";

    // Overrides
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        // The args are ignored and nothing is logged here; any exception from the update
        // propagates to the command's caller.
        AppContext.instance().updateNavigableLocations_DEBUG_ONLY();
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
