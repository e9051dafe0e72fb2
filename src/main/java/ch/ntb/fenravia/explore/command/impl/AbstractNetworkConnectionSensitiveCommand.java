/*
 * Abstract base command with a shared id and a helper that reads the network connection flag from
 * the application state held by AppContext.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.context.AppContext;

public abstract class AbstractNetworkConnectionSensitiveCommand extends AbstractCommand {

    public static String COMMAND_ID = "kFenraviaAbstractNetworkConnectionSensitiveCommand";

    @Override
    public String getId(){
        return COMMAND_ID;
    }

    //region Network Connection

    protected boolean hasNetworkConnection() {
        return AppContext.instance().getAppState().hasNetworkConnection();
    }

    //endregion Network Connection
}
