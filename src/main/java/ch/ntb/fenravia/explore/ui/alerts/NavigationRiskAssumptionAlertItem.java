/*
 * Alert row for accepting the navigation risk terms. The requirement is met when the configuration
 * does not demand acceptance, or when the preferences record that it was accepted. A request opens
 * the acceptance dialog through the app master. The row counts as a setting request and refreshes
 * on preference change notifications.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public class NavigationRiskAssumptionAlertItem extends AbstractFenraviaAlertItem {

	public NavigationRiskAssumptionAlertItem(Context context) {
		super(context);
	}

	public NavigationRiskAssumptionAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationRiskAssumptionAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void request() {
		AppContext.instance().getAppMaster().openNavigationRiskAssumptionDialog();
	}

	@Override
	public boolean requestStatus() {
		AppContext appContext = AppContext.instance();
		return !appContext.getFenraviaConfiguration().hasUserToAcceptNavigationRiskAssumption() || appContext.getPreferences().hasNavigationRiskAssumptionAccepted();
	}

	@Override
	public boolean hasToExplainRequest() {
		return true;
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
		NotificationCenter.defaultCenter().addObserver("preferencesChanged_FenraviaPreferences", this);
	}
}
