/*
 * Asks the app master to start the location settings intent if possible. The command reports
 * itself enabled for any arguments.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowLocationSettingsCommand extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaShowLocationSettingsCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {
        // Returning true unconditionally replaces whatever enabling rule the base class applies.
        return true;
    }

    @Override
    public void executeWithArgs(CommandArgs args)
            throws Exception {

        AppContext.instance().getAppMaster().startLocationSettingsIntentIfPossible();
    }
}
