/*
 * Opens the parking map activity, first selecting the resort given by the command parameter when
 * one is supplied.
 */
package ch.ntb.fenravia.infosnow.command;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.infosnow.InfoSnowApiProvider;
import ch.ntb.fenravia.infosnow.InfoSnowContext;

public class OpenInfoSnowParkingMapCommand extends AbstractCommand implements Notifiable {
    public static final String COMMAND_ID = "kFenraviaOpenInfoSnowParkingMapCommand";



    @Override
    public String getId() { return COMMAND_ID; }





    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        // The parameter is a resort id; when it is null, the resort already stored in
        // InfoSnowContext stays current and is the one the map shows.
        String parameter = args.getParameter();
        if (parameter != null) {
            // The cast requires the app's provider to be an InfoSnowApiProvider; any other
            // provider throws ClassCastException here.
            InfoSnowApiProvider provider = (InfoSnowApiProvider)AppContext.instance().getDataApiProvider();
            InfoSnowApiProvider.InfoSnowResort resort = provider.getResortById(parameter);
            InfoSnowContext.instance().setCurrentResort(resort);
        }
        AppContext.instance().startActivityByID(this.getId());
        super.executeWithArgs(args);
    }

    @Override
    public void notify(FenraviaNotification notify) {

    }
}
