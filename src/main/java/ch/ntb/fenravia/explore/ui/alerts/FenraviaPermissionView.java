/*
 * Full-screen overlay that lists alert rows in a permissions section and a settings section, lets
 * the user request everything still missing with one button, and removes itself once every row
 * reports its requirement met. initWithItems has to run before use, since the request-all button,
 * the row callback and the notification handler all iterate the list it stores. addToCurrentLayout
 * places the overlay over the current activity's content and marks it active.
 * removeFromCurrentLayout undoes this once and then informs the optional callback through onHide.
 */
package ch.ntb.fenravia.explore.ui.alerts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.contracts.IPermissionManager;
import ch.ntb.fenravia.explore.contracts.IPermissionSettingCallback;
import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

import java.util.ArrayList;

public class FenraviaPermissionView extends RelativeLayout implements Notifiable, IAlertCallback {

	private String layoutIDName = "permission_view";
	private String permission_view_list = "permission_view_list";
	private String permission_view_settings_text = "permission_view_settings_text";
	private String permission_view_permission_text = "permission_view_permission_text";
	private String setting_view_list = "setting_view_list";
	private String permission_view_close = "permission_view_close";
	private String permission_view_set_all_permissions = "permission_view_set_all_permissions";

	/**
	 * Guards removal so that, after one addToCurrentLayout, the view is removed and onHide fires
	 * at most once.
	 */
	private boolean active;

	private ViewGroup permissionListView;
	private ViewGroup settingListView;

	private View permissionsText;
	private View settingsText;
	private View close;
	private View setAllPermissions;

	/**
	 * The list passed to initWithItems, kept by reference; it is null until that call.
	 */
	private ArrayList<AbstractFenraviaAlertItem> attachedAlertItems;
	private IPermissionSettingCallback callback;

	public FenraviaPermissionView(Context context) {
		super(context);
		init();
	}

	public FenraviaPermissionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FenraviaPermissionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflation comes first because every lookup below searches the inflated layout.
	 */
	private void init() {
		FenraviaLayoutInflater.InflateLayout(this, layoutIDName);

		permissionListView = (ViewGroup) findViewById(getResourceProvider().getIdR(permission_view_list));
		settingListView = (ViewGroup) findViewById(getResourceProvider().getIdR(setting_view_list));

		close = findViewById(getResourceProvider().getIdR(permission_view_close));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				removeFromCurrentLayout();
			}
		});

		setAllPermissions = findViewById(getResourceProvider().getIdR(permission_view_set_all_permissions));
		setAllPermissions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				requestAllPermissionsAndSettings();
			}
		});

		permissionsText = findViewById(getResourceProvider().getIdR(permission_view_permission_text));
		settingsText = findViewById(getResourceProvider().getIdR(permission_view_settings_text));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering only while attached means permission changes are handled only while the
		// overlay is shown.
		registerNotifications();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	/**
	 * Collects every unmet requirement in one pass, asks for all missing permission names in a
	 * single batch, and only then starts the setting requests. A GPS combination row contributes
	 * its permission name and also goes to the settings list; a plain permission row only
	 * contributes its name. Rows that are already met are skipped. Example: one unmet permission
	 * row, one unmet Bluetooth row and one met navigation risk row give a batch with one name
	 * followed by one Bluetooth setting request.
	 */
	private void requestAllPermissionsAndSettings() {

		ArrayList<String> allPermisions = new ArrayList<String>();
		ArrayList<Object> settingsToAsk = new ArrayList<Object>();

		for (AbstractFenraviaAlertItem alertItem : attachedAlertItems) {
			if (alertItem instanceof FenraviaPermissionAlertItem) {
				if (!alertItem.requestStatus()) {
					allPermisions.add(((FenraviaPermissionAlertItem) alertItem).getPermission());
				}
			} else if (alertItem instanceof FenraviaGPSSettingPermissionCombinationAlertItem) {
				if (!alertItem.requestStatus()) {
					FenraviaGPSSettingPermissionCombinationAlertItem combineItem = (FenraviaGPSSettingPermissionCombinationAlertItem) alertItem;
					allPermisions.add(FenraviaGPSSettingPermissionCombinationAlertItem.getPermission());
					settingsToAsk.add(alertItem);
				}
			} else if (alertItem instanceof AbstractFenraviaSettingAlertItem) {
				if (!alertItem.requestStatus()) {
					settingsToAsk.add(alertItem);
				}
			} else if (alertItem instanceof NavigationRiskAssumptionAlertItem) {
				if (!alertItem.requestStatus()) {
					settingsToAsk.add(alertItem);
				}
			}
		}
		IPermissionManager permissionManager = AppContext.instance().getPermissionManager();

		for (String perm : allPermisions) {
			FenraviaLog.d("ask for permission %s", perm);
		}
		// The batch is only sent when there is at least one name; with none, no batch
		// request is made here.
		if (allPermisions.size() > 0) {
			permissionManager.requestPermissions(allPermisions.toArray(new String[allPermisions.size()]));
		}

		// GPS combination rows are tested first because they do not extend the setting base class.
		// Their requestSetting checks each half again before acting.
		for (Object setting : settingsToAsk) {
			if (setting instanceof FenraviaGPSSettingPermissionCombinationAlertItem) {
				((FenraviaGPSSettingPermissionCombinationAlertItem) setting).requestSetting();
				FenraviaLog.d("ask for setting %s", ((FenraviaGPSSettingPermissionCombinationAlertItem) setting).getSettingName());
			} else if (setting instanceof AbstractFenraviaSettingAlertItem) {
				((AbstractFenraviaSettingAlertItem) setting).requestSetting();
				FenraviaLog.d("ask for setting %s", ((AbstractFenraviaSettingAlertItem) setting).getSettingName());
			} else if (setting instanceof NavigationRiskAssumptionAlertItem) {
				((NavigationRiskAssumptionAlertItem) setting).request();
				FenraviaLog.d("ask for NavigationRiskAssumption");
			}
		}
	}

	/**
	 * Permission rows and GPS combination rows go into the permission list; setting subclasses and
	 * any other row, such as the navigation risk row, go into the settings list. Each section and
	 * its heading are shown only if at least one row landed in it, so an empty list hides all four
	 * views.
	 */
	public void initWithItems(ArrayList<AbstractFenraviaAlertItem> alertItems) {
		attachedAlertItems = alertItems;
		boolean addPermission = false;
		boolean addSetting = false;
		for (AbstractFenraviaAlertItem alertItem : alertItems) {
			// Every row reports back here, so the overlay can close itself once all of them are
			// met.
			alertItem.setAlertCallback(this);
			if (alertItem instanceof FenraviaPermissionAlertItem
					|| alertItem instanceof FenraviaGPSSettingPermissionCombinationAlertItem) {
				permissionListView.addView(alertItem);
				addPermission = true;
			} else if (alertItem instanceof AbstractFenraviaSettingAlertItem) {
				settingListView.addView(alertItem);
				addSetting = true;
			} else {
				settingListView.addView(alertItem);
				addSetting = true;
			}
		}

		if (addSetting) {
			settingsText.setVisibility(View.VISIBLE);
			settingListView.setVisibility(View.VISIBLE);
		} else {
			settingsText.setVisibility(View.GONE);
			settingListView.setVisibility(View.GONE);
		}

		if (addPermission) {
			permissionListView.setVisibility(View.VISIBLE);
			permissionsText.setVisibility(View.VISIBLE);
		} else {
			permissionListView.setVisibility(View.GONE);
			permissionsText.setVisibility(View.GONE);
		}
	}

	/**
	 * The overlay fills the activity's content view through MATCH_PARENT params. active is set
	 * whether or not the content view was a ViewGroup and the overlay was added.
	 */
	public void addToCurrentLayout() {
		Activity currentActivity = AppContext.instance().getCurrentActivity();
		View rootView = currentActivity.findViewById(android.R.id.content);
		if (rootView instanceof ViewGroup) {
			ViewGroup contentViewGroup = (ViewGroup) rootView;
			this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			contentViewGroup.addView(this);
		}
		this.active = true;
	}

	/**
	 * Does nothing unless active, so several rows calling back in a row remove the view and call
	 * onHide only once. active is cleared before the activity check; with no current activity,
	 * neither the removal nor onHide happens.
	 */
	public void removeFromCurrentLayout() {

		if (this.active) {
			this.active = false;
			Activity currentActivity = AppContext.instance().getCurrentActivity();
			if (currentActivity != null) {
				View rootView = currentActivity.findViewById(android.R.id.content);
				if (rootView instanceof ViewGroup) {
					ViewGroup contentViewGroup = (ViewGroup) rootView;
					contentViewGroup.removeView(this);
				}
				if (callback != null) {
					callback.onHide();
				}
			}
		}
	}

	/**
	 * A single row with requestStatus false keeps the overlay open. With an empty list the loop
	 * finds nothing, so the overlay closes.
	 */
	private void updateVisibility() {
		boolean hide = true;
		for (AbstractFenraviaAlertItem alertItem : attachedAlertItems) {
			if (!alertItem.requestStatus()) {
				hide = false;
				break;
			}
		}

		if (hide) {
			this.removeFromCurrentLayout();
		}
	}

	/**
	 * Runs the same all-met check as updateVisibility whenever a row receives one of its
	 * notifications.
	 */
	@Override
	public void alertUpdateCallback() {
		boolean hide = true;
		for (AbstractFenraviaAlertItem alertItem : attachedAlertItems) {
			if (!alertItem.requestStatus()) {
				hide = false;
				break;
			}
		}
		if (hide) {
			this.removeFromCurrentLayout();
		}
	}

	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}

	public void setCallback(IPermissionSettingCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only permissionChangedEvent is acted on; other ids are ignored.
	 */
	@Override
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals("permissionChangedEvent")) {
			updateVisibility();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Clearing first keeps repeated attaches from adding a duplicate registration.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("permissionChangedEvent", this);
	}
}
