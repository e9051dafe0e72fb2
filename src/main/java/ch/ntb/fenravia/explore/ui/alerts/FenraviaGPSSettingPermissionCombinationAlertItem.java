/*
 * Alert row combining the fine location permission with location being available. The requirement
 * is met only when the permission flag is set in app state and either the GPS provider is on or
 * the customer location provider preference is enabled. A request asks for whichever half is
 * missing, possibly both. The row reports itself as a setting request, a permission request or
 * both, depending on which half is missing, and refreshes on GPS status and permission change
 * notifications.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.content.Context;
import android.location.LocationManager;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class FenraviaGPSSettingPermissionCombinationAlertItem extends AbstractFenraviaAlertItem {

	/**
	 * Static so that FenraviaPermissionView can add it to a batched permission request without
	 * casting to an instance method.
	 */
	private static String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;

	public FenraviaGPSSettingPermissionCombinationAlertItem(Context context) {
		super(context);
	}

	public FenraviaGPSSettingPermissionCombinationAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenraviaGPSSettingPermissionCombinationAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void request() {
		requestSetting();
	}

	@Override
	public boolean requestStatus() {
		// Example: GPS on but permission flag not set gives true && false, so the row stays unmet
		// and the slider stays off.
		return isSettingEnabled() && isPermissionSet();
	}

	@Override
	public boolean hasToExplainRequest() {
		return true;
	}

	public static String getPermission() {
		return FenraviaGPSSettingPermissionCombinationAlertItem.permission;
	}


	public String getSettingName() {
		return "Location Fine";
	}

	private boolean isPermissionSet() {
		AppContext appContext = AppContext.instance();
		AppState.FenraviaPermission fenraviaPermission = appContext.getPermissionManager().getFenraviaPermissionForName(FenraviaGPSSettingPermissionCombinationAlertItem.permission);
		return appContext.getAppState().isPermissionFlagSet(fenraviaPermission);
	}

	/**
	 * Either source counts. With GPS off but the customer provider preference on, this returns
	 * true and no settings screen is opened.
	 */
	public static boolean isSettingEnabled() {
		AppContext appContext = AppContext.instance();
		LocationManager mgr = (LocationManager) appContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean customerLocationProviderActive = appContext.getPreferences().isCustomerLocationProviderEnabled();
		return gpsEnabled || customerLocationProviderActive;
	}

	/**
	 * The two checks are independent. With location off and the permission missing, the settings
	 * intent is started and the permission is then requested in the same call.
	 */
	public void requestSetting() {
		if (!isSettingEnabled()) {
			AppContext.instance().getAppMaster().startLocationSettingsIntentIfPossible();
		}
		if (!isPermissionSet()) {
			AppContext.instance().getPermissionManager().requestPermission(permission);
		}
	}

	/**
	 * Both this and isPermissionRequest can be true at once when neither half is met.
	 */
	@Override
	public boolean isSettingRequest() {
		return !isSettingEnabled();
	}

	@Override
	public boolean isPermissionRequest() {
		return !isPermissionSet();
	}

	@Override
	protected void registerNotifications() {
		super.registerNotifications();
		NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("permissionChangedEvent", this);
	}
}
