/*
 * Handles a return-to-previous request. It first closes the soft keyboard through the shared
 * AppContext, then delegates to the app master's manageReturnToPreviousCommand; availability and
 * enabling come unchanged from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ReturnToPreviousCommand extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaReturnToPreviousCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) {

        AppContext appContext = AppContext.instance();
        appContext.closeSoftKeyboard();
        appContext.getAppMaster().manageReturnToPreviousCommand();
    }
}
