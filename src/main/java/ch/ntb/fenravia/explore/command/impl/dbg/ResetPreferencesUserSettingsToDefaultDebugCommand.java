/*
 * Debug command that resets the user settings held in the AppContext preferences to their default
 * values. It is always enabled and not tracked.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ResetPreferencesUserSettingsToDefaultDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugResetPreferencesUserSettingsToDefaultDebugCommand";

    // Overrides
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // The args are ignored; any exception from the reset propagates out of executeWithArgs.
        AppContext.instance().getPreferences().resetUserSettingsToDefaultValues();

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
