/*
 * Alert row for one runtime permission, named through setPermission. The requirement is met when
 * the app state's flag for that permission, looked up through the permission manager, is set. A
 * tap requests the permission, and the permission manager decides whether it needs an explanation
 * first. The row refreshes on permissionChangedEvent.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class FenraviaPermissionAlertItem extends AbstractFenraviaAlertItem {

	private String permission;

	public FenraviaPermissionAlertItem(Context context) {
		super(context);
	}

	public FenraviaPermissionAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FenraviaPermissionAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void request() {
		requestPermission();
	}

	/**
	 * Uses the name given to setPermission; before that call the field is null and null is what
	 * the lookup receives.
	 */
	@Override
	public boolean requestStatus() {
		AppContext ctx = AppContext.instance();
		AppState.FenraviaPermission fenraviaPermission = ctx.getPermissionManager().getFenraviaPermissionForName(permission);
		return ctx.getAppState().isPermissionFlagSet(fenraviaPermission);
	}

	@Override
	public boolean hasToExplainRequest() {
		return AppContext.instance().getPermissionManager().hasToExplainPermission(permission);
	}

	/**
	 * The slider is resynced immediately because the status depends on this name.
	 */
	public void setPermission(String permission) {
		this.permission = permission;
		this.updateSlider();
	}

	public String getPermission() {
		return permission;
	}

	/**
	 * Request the {@link #permission}.
	 */
	public void requestPermission() {
		AppContext.instance().getPermissionManager().requestPermission(permission);
	}

	@Override
	public boolean isPermissionRequest() {
		return true;
	}

	@Override
	public boolean isSettingRequest() {
		return false;
	}

	@Override
	protected void registerNotifications() {
		super.registerNotifications();
		NotificationCenter.defaultCenter().addObserver("permissionChangedEvent", this);
	}
}
