/*
 * Asks the app master to start beacon handling. The command is offered only while beacon listening
 * is not fully set up: the beacon preference, device Bluetooth or location permission is off. It
 * observes preference changes, device Bluetooth changes and permission changes, calling
 * fireChanged on each, since all three feed its availability.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class StartListenToBeaconCommand extends AbstractCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaStartListenToBeaconCommand";

    private static final int REQUEST_ENABLE_BT = 1;

    public StartListenToBeaconCommand()
    {
        NotificationCenter.defaultCenter().addObserver("preferencesChanged_FenraviaPreferences", this);
        NotificationCenter.defaultCenter().addObserver("BluetoothEnabledOnDeviceChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("permissionChangedEvent", this);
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

        AppContext.instance().getAppMaster().manageStartBeacon();
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {

        boolean isAvailable = super.isAvailableWithArgs(args);

        // The three local flags are checked only when the base availability holds; otherwise false
        // is returned unchanged.
        if (isAvailable) {

            AppContext appContext = AppContext.instance();

            boolean isBeaconEnabled = appContext.getPreferences().isBeaconEnabled();
            AppState appState = appContext.getAppState();
            boolean isBluetoothEnabledOnDevice = appState.isBluetoothEnabledOnDevice();
            boolean isLocationPermissionOn =
                appState.isPermissionFlagSet(AppState.FenraviaPermission.LOCATION);

            // True when at least one condition is missing. With beacon enabled and Bluetooth on
            // but location permission absent, the result is true; with all three on, it is false.
            isAvailable =
                !isBeaconEnabled
                    || !isBluetoothEnabledOnDevice
                    || !isLocationPermissionOn;
        }

        return isAvailable;
    }
}
