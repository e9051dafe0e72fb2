/*
 * Command that, when executed, asks the shared application context to start the activity
 * registered under the same ID the command reports, ignoring its arguments.
 */
package ch.fenravia.titilisexplore.home.comands;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class OpenTicketsCommand extends AbstractCommand {
    public static String COMMAND_ID = "kFenraviaOpenTicketsCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        AppContext.instance().startActivityByID(getId());
    }
}
