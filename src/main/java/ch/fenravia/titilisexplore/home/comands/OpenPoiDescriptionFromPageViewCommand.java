/*
 * Broadcasts a request to open a point-of-interest description as a notification named by the
 * command ID, carrying the command's parameter parsed as an integer.
 */
package ch.fenravia.titilisexplore.home.comands;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class OpenPoiDescriptionFromPageViewCommand extends AbstractCommand {

    public static String COMMAND_ID = "kMayrhofenOpenPoiDescriptionFromPageViewCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // A parameter of "42" sends 42; non-numeric or missing text makes Integer.valueOf throw
        // NumberFormatException out of this method.
        NotificationCenter.defaultCenter().sendNotification(this, COMMAND_ID, Integer.valueOf(args.getParameter()));
    }
}
