/*
 * Switches beacon listening off by clearing the beacon flag in the preferences, saving them and
 * then letting the app master finish the stop. Availability needs the base check, the beacon
 * enabled, Bluetooth on and the location permission flag set. Preference, Bluetooth and permission
 * notifications each fire a change, so the command is re-checked whenever any of these inputs
 * moves.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class StopListenToBeaconCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaStopListenToBeaconCommand";

	public StopListenToBeaconCommand() {
		NotificationCenter.defaultCenter().addObserver("preferencesChanged_FenraviaPreferences", this);
		NotificationCenter.defaultCenter().addObserver("BluetoothEnabledOnDeviceChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("permissionChangedEvent", this);
	}

	@Override
	public String getId() {
		return StopListenToBeaconCommand.COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

	@Override
	public void executeWithArgs(CommandArgs args) {
		// update preferences immediately
		AppContext.instance().getPreferences().setBeaconEnabled(false);
		// Saving comes before the app master call, so the disabled setting is already persisted if
		// the later stop step fails with an exception.
		AppContext.instance().savePreferences();
		// further tasks in appMaster
		AppContext.instance().getAppMaster().manageStopBeacon();
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean available = false;
		if (!super.isAvailableWithArgs(args)) {
			return available = super.isAvailableWithArgs(args);
		} else {
			AppContext appContext = AppContext.instance();
			boolean isBeaconEnabled = appContext.getPreferences().isBeaconEnabled();
			AppState appState = appContext.getAppState();
			boolean isBluetoothEnabledOnDevice = appState.isBluetoothEnabledOnDevice();
			boolean isPermissionLocationOn = appState.isPermissionFlagSet(AppState.FenraviaPermission.LOCATION);
			// All three must hold; for example, beacon enabled with Bluetooth on but location
			// permission missing makes the command unavailable.
			if (isBeaconEnabled && isBluetoothEnabledOnDevice && isPermissionLocationOn) {
				available = true;
			} else {
				available = false;
			}
		}
		return available;
	}
}
