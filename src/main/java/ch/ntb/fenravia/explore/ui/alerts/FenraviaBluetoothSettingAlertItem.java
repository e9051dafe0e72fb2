/*
 * Alert row for the device's Bluetooth setting. Its status comes from the app state's Bluetooth
 * flag, and a request starts the Bluetooth intent through the app master. It counts as a setting
 * request, never a permission request, and refreshes when a BluetoothEnabledOnDeviceChangedEvent
 * arrives.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public class FenraviaBluetoothSettingAlertItem extends AbstractFenraviaSettingAlertItem {

	public FenraviaBluetoothSettingAlertItem(Context context) {
		super(context);
	}

	public FenraviaBluetoothSettingAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenraviaBluetoothSettingAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void request() {
		requestSetting();
	}

	@Override
	public boolean requestStatus() {
		return requestSettingStatus();
	}

	@Override
	public boolean hasToExplainRequest() {
		return true;
	}

	@Override
	public boolean requestSettingStatus() {
		return AppContext.instance().getAppState().isBluetoothEnabledOnDevice();
	}

	@Override
	public String getSettingName() {
		return "Bluetooth";
	}

	@Override
	public void requestSetting() {
		AppContext.instance().getAppMaster().startBluetoothIntent();
	}

	@Override
	public boolean isPermissionRequest() {
		return false;
	}

	@Override
	public boolean isSettingRequest() {
		return true;
	}

	@Override
	protected void registerNotifications() {
		super.registerNotifications();
		NotificationCenter.defaultCenter().addObserver("BluetoothEnabledOnDeviceChangedEvent", this);
	}
}
