/*
 * Photo wall capture command that re-checks its state when the native library load state or the
 * photo-save status changes, turning each notification into fireChanged. Executing posts a
 * notification under its own id, and a listener performs the capture.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class CapturePhotoWallCommand extends AbstractCommand implements Notifiable {

    public static String COMMAND_ID = "kFenraviaCapturePhotoWallCommand";

    public CapturePhotoWallCommand(){
        super();

        NotificationCenter.defaultCenter().addObserver(AppState.nativeLibraryLoadChangeEvent,this);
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
        NotificationCenter.defaultCenter().postNotification(this, CapturePhotoWallCommand.COMMAND_ID, null);
    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs args){

        boolean isLoadedNativeLibrary = AppContext.instance().getAppState().isLoadNativeLibrary();
        boolean isWritingExternalStoragePermitted =  AppContext.instance().getAppState().isPermissionFlagSet(AppState.FenraviaPermission.STORAGE);
        boolean isPhotoSaveProcessRunning = AppContext.instance().getAppState().isPhotoSaveProcessRunning();

        // All three conditions must hold; a running save disables the command even when the
        // library is loaded and permission is granted.
        return isLoadedNativeLibrary && isWritingExternalStoragePermitted && !isPhotoSaveProcessRunning;
    }

}
