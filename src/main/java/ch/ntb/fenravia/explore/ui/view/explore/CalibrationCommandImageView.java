/*
 * Shows or hides this command image depending on whether the time since the last stored sensor
 * calibration exceeds a configured limit. Visibility is recomputed on attach, on configuration
 * changes and on the "preferencesChanged_FenraviaPreferences" notification, which the view
 * observes only while it is attached to a window.
 */
package ch.ntb.fenravia.explore.ui.view.explore;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.ui.CommandImageView;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * A CommandImage View for the CalibrationCommand. It shows or hides itself
 * depending on the time since the last sensor calibration.
 *
 */
public class CalibrationCommandImageView extends CommandImageView implements
		Notifiable {

	public CalibrationCommandImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public CalibrationCommandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CalibrationCommandImageView(Context context) {
		super(context);

		init();
	}

	private void init() {
		// Passes null to setOnClickListener, so no click handler is set by this view.
		setOnClickListener(null);
	}

	@Override
	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateStatus();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registration comes before the first update so that preference changes arriving
		// afterwards also refresh the view.
		registerNotifications();

		// Computes the initial state right away, since notifications only report changes made
		// after registration.
		updateStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		unregisterNotifications();
	}

	/**
	 * Show the calibration picture if necessary, hide it otherwise.
	 */
	private void updateStatus() {
		if (haveToShowCalibrationPicture()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true if the calibration picture should be visible, depending on
	 * the current status.
	 */
	private boolean haveToShowCalibrationPicture() {
		long lastCalibrationTimestamp = AppContext.instance().getPreferences()
				.getSensorCalibrationTimestamp();
		long greatestPeriodWithoutCalibration = getFenraviaConfiguration()
				.getGreatestPeriodOfTimeSinceLastSensorCalibration();
		// Strictly greater than: an elapsed time equal to the limit hides the view. Example: last
		// calibration at 1,000 ms, now 5,000 ms, limit 3,000 ms, so 4,000 > 3,000 and the picture
		// is shown.
		boolean haveToShowCalibrationPicture = (System.currentTimeMillis() - lastCalibrationTimestamp) > greatestPeriodWithoutCalibration;
		return haveToShowCalibrationPicture;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Any other notification id is ignored.
		if (notify.getId().equals("preferencesChanged_FenraviaPreferences")) {
			updateStatus();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removes any earlier registration first, so attaching again does not add this observer
		// twice.
		unregisterNotifications();

		NotificationCenter.defaultCenter().addObserver(
				"preferencesChanged_FenraviaPreferences", this);
	}

	/**
	 * Protected, so subclasses can supply a different configuration for the time limit.
	 */
	protected IFenraviaConfiguration getFenraviaConfiguration(){
		return AppContext.instance().getFenraviaConfiguration();
	}
}
