/*
 * Sets the shared app state's performance backend request type to DAY, but only when a network
 * connection exists. The command offers itself only while the network-sensitive base check passes
 * and the type is not already DAY. The constructor subscribes to the request-type change
 * notification, and each such change calls fireChanged so that listeners re-query availability.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.PerformanceActivity;

public class PerformanceDayCommand extends AbstractNetworkConnectionSensitiveCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaPerformanceDayCommand";

    public PerformanceDayCommand()
    {
        NotificationCenter.defaultCenter().addObserver("performanceBackendRequestTypChangedEvent", this);
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }
    
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        if (hasNetworkConnection()) {

            AppContext.instance().getAppState().setPerformanceBackendRequestTyp(PerformanceActivity.PerformanceBackendRequestTyp.DAY);
        }
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean available = true;

        boolean isRequestDay = (AppContext.instance().getAppState().getPerformanceBackendRequestTyp() == PerformanceActivity.PerformanceBackendRequestTyp.DAY) ? true : false;

        // The base check wins first. With the base check true, a type of SAISON gives true and a
        // type of DAY gives false; with the base check false the type is irrelevant.
        if (super.isAvailableWithArgs(args) == false) {
            available = false;
        }
        else if (isRequestDay) {
            available = false;
        }

        return available;
    }

    @Override
    public void notify(FenraviaNotification notify) {
        fireChanged();
    }
}
