/*
 * Switches the app from panorama mode to explore mode. It is available only in panorama mode, and
 * only if the superclass also allows it. It listens for explore mode changes so that observers
 * re-check availability after any switch.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class ChangeToExploreLiveMode extends AbstractCommand implements Notifiable {

    public static String COMMAND_ID = "kFenraviaChangeToExploreLiveMode";


    public ChangeToExploreLiveMode() {
        super();

        NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);

    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) {
        // The mode check makes execution a no-op outside panorama mode, even when the command is
        // called directly and not through a view.
        if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA) {
            AppContext.instance().getAppState().setCurrentExploreMode(AppState.ExploreModeStatus.EXPLORE);
        }
    }

    //region Notifiable Members

    @Override
    public void notify(FenraviaNotification notify) {
        fireChanged();
    }

    //endregion Notifiable Members

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {
        // In explore mode this is false before the superclass check runs, which hides the command
        // once the switch has happened.
        return (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA)
                && super.isAvailableWithArgs(args);
    }
}
