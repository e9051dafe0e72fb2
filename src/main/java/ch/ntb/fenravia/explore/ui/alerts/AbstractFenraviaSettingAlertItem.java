/*
 * Intermediate base for alert rows backed by one device setting. It adds a status query, a display
 * name and a request for that setting, which FenraviaPermissionView uses when asking for
 * everything at once.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AbstractFenraviaSettingAlertItem extends AbstractFenraviaAlertItem {

	public AbstractFenraviaSettingAlertItem(Context context) {
		super(context);
		// Runs updateSlider again after the base constructor, so the button reflects the setting
		// before the row is attached.
		updateSlider();
	}

	public AbstractFenraviaSettingAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateSlider();
	}

	public AbstractFenraviaSettingAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateSlider();
	}

	public abstract boolean requestSettingStatus();

	public abstract String getSettingName();

	public abstract void requestSetting();
}
