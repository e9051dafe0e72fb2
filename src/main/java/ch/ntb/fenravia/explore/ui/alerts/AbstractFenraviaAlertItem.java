/*
 * Base row view for one requirement, such as a permission, a device setting or an acceptance,
 * showing a title, a message and an on/off radio button. Construction inflates a layout whose
 * layout and view ids are looked up by name through the app's resource provider. A tap on the row,
 * or a release on the button, calls request() only while requestStatus() reports false. The
 * button's checked state mirrors requestStatus() and is refreshed on attach and on every
 * notification the subclass subscribes to. Subclasses add observers by overriding
 * registerNotifications and calling super first, which clears any earlier registration for this
 * object.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public abstract class AbstractFenraviaAlertItem extends RelativeLayout implements Notifiable {

	/**
	 * These are resource names, not ids, and each is resolved to an id through
	 * getResourceProvider() inside init, so the inflated layout has to contain views with these
	 * names.
	 */
	private String layoutIDName = "permission_alert_view";
	private String permission_alert_title = "permission_alert_title";
	private String permission_alert_message = "permission_alert_message";
	private String permission_alert_on_off_slider = "permission_alert_on_off_slider";
	private String permission_alert_parent_view = "permission_alert_parent_view";

	/**
	 * Defaults to true and is only stored and returned here.
	 */
	private boolean singleRequestWanted = true;

	private IAlertCallback alertCallback;

	private TextView titleView;
	private TextView messageView;
	private RadioButton onOffSliderView;
	private View parerntView;

	/**
	 * The title and message are kept alongside the text views because showExplanationDialog reuses
	 * them as the dialog's title and message.
	 */
	private String title;
	private String message;

	public AbstractFenraviaAlertItem(Context context) {
		super(context);
		init();
	}

	public AbstractFenraviaAlertItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbstractFenraviaAlertItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Registration happens on attach and is undone on detach, so a row only receives notifications
	 * while it is in a window. The slider is refreshed here because the status may have changed
	 * while the row was detached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();
		updateSlider();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	/**
	 * Every lookup below searches the layout just inflated with attachToRoot true, so inflation
	 * has to come first.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getResourceProvider().getLayoutRecourceId(layoutIDName), this, true);

		titleView = (TextView) findViewById(getResourceProvider().getIdR(permission_alert_title));
		messageView = (TextView) findViewById(getResourceProvider().getIdR(permission_alert_message));

		onOffSliderView = (RadioButton) findViewById(getResourceProvider().getIdR(permission_alert_on_off_slider));
		// The listener consumes every touch event and acts only on ACTION_UP, so the radio button
		// never toggles itself; its checked state changes only through updateSlider.
		onOffSliderView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					handleTouch();
				}
				return true;
			}
		});

		parerntView = findViewById(getResourceProvider().getIdR(permission_alert_parent_view));
		// A click anywhere on the row takes the same path as releasing the button.
		parerntView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handleTouch();
			}
		});
	}

	/**
	 * A row whose requirement is already met ignores taps, so, for example, a permission that has
	 * been granted is not requested again.
	 */
	private void handleTouch() {
		if (!requestStatus()) {
			request();
		}
	}

	/**
	 * The dialog is built on the current activity rather than on this view's context. OK runs
	 * requestCallback.execute() and then cancels the dialog; Cancel or back only dismisses it.
	 * Title and message are the values last passed to setTitle and setMessage, or null if these
	 * were never called.
	 */
	public void showExplanationDialog(final RequestCallback requestCallback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.instance().getCurrentActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				requestCallback.execute();
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		final AlertDialog explanationDialog = builder.create();

		explanationDialog.setCancelable(true);

		explanationDialog.show();
	}

	public void setSingleRequestWanted(boolean singleRequestWanted) {
		this.singleRequestWanted = singleRequestWanted;
	}

	public boolean isSingleRequestWanted() {
		return this.singleRequestWanted;
	}

	/**
	 * This calls the abstract requestStatus, so subclass code runs here, including when it is
	 * called from the setting subclass constructors.
	 */
	protected void updateSlider() {
		this.onOffSliderView.setChecked(requestStatus());
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleView.setText(title);
	}

	public void setMessage(String message) {
		this.message = message;
		this.messageView.setText(message);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden row takes no space in its list.
	 */
	public void setShowAlertItemMessage(boolean showAlertItemMessage) {
		if (showAlertItemMessage) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}

	public void setAlertCallback(IAlertCallback alertCallback) {
		this.alertCallback = alertCallback;
	}

	/**
	 * The notification id is not checked. Any event this row is registered for first triggers the
	 * owner's callback and then refreshes the slider.
	 */
	@Override
	public void notify(FenraviaNotification notify) {
		if (alertCallback != null) {
			alertCallback.alertUpdateCallback();
		}
		updateSlider();
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * Removing first keeps a second attach from registering this object twice. Overrides call
	 * super before adding their own events.
	 */
	protected void registerNotifications() {
		unregisterNotifications();
	}

	/**
	 * Returns true when the requirement is met. This drives the slider, the tap guard and the
	 * owning view's check for closing itself.
	 */
	public abstract boolean requestStatus();

	public abstract void request();

	public abstract boolean hasToExplainRequest();

	public abstract boolean isPermissionRequest();

	public abstract boolean isSettingRequest();
}
