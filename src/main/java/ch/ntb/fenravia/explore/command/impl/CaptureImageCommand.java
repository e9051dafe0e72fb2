/*
 * Image capture command whose state observers re-check whenever the app context, explore mode,
 * range or photo-save status changes; the constructor subscribes to these four notifications, and
 * each one triggers fireChanged. Executing only posts a notification under the command id, so the
 * capture itself is done by whoever listens. The command is enabled when no photo save is running,
 * storage permission is granted and the device is within range for the current mode.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class CaptureImageCommand extends AbstractCommand implements Notifiable {

    public static String COMMAND_ID = "kFenraviaCaptureImageCommand";

    public CaptureImageCommand(){
        super();

        NotificationCenter.defaultCenter().addObserver("appContextChangedEvent",this);
        NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent,this);
        NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent,this);
        NotificationCenter.defaultCenter().addObserver("photoSaveProcessRunningStatusChangedEvent",this);
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void notify(FenraviaNotification notify) {
        fireChanged();
    }

    @Override
    public void executeWithArgs(CommandArgs args) {
        NotificationCenter.defaultCenter().postNotification(this, CaptureImageCommand.COMMAND_ID, null);
    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs args){

        // Starts false, so any failed condition leaves the command disabled.
        boolean isEnabled = false;

        // only if not saving
        if(!AppContext.instance().getAppState().isPhotoSaveProcessRunning()) {
            // only if the storage permission is granted
            boolean isWritingExternalStoragePermitted = AppContext.instance().getAppState().isPermissionFlagSet(AppState.FenraviaPermission.STORAGE);
            if (isWritingExternalStoragePermitted) {
                // Explore mode checks the OUT_OF_EXPLORE flag and any other mode checks
                // OUT_OF_PANORAMA; in explore mode with only OUT_OF_PANORAMA set, the command is
                // enabled.
                AppState appState = AppContext.instance().getAppState();

                // explore mode
                if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE) {
                    // disabled while out of explore range
                    isEnabled = !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE);
                } else {
                    // disabled while out of panorama range
                    isEnabled = !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_PANORAMA);
                }
            }
        }

        return isEnabled;
    }

}
