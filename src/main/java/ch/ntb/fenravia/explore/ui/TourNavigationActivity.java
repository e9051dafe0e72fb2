/*
 * Starts audio-tour navigation for the current tour tip once GPS has a fix.
 * startNavigationInController activates the route right away when GPS is FOUND, or else waits on a
 * one-shot GPS observer that does so later. The parent's navigation start runs only when the route
 * could be activated; otherwise a toast reports the failure.
 */
package ch.ntb.fenravia.explore.ui;

import android.widget.Toast;

import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.NavigationServiceAndroid;

public class TourNavigationActivity extends NavigationActivity {
	
	/**
	 * Pending one-shot GPS observer; it is non-null only while waiting for FOUND, which stops a
	 * second call from registering another one.
	 */
	private Notifiable gpsObserver;
	
	public TourNavigationActivity() {
		super();
	}

	@Override
	protected void startNavigationInController() {
		// Nothing happens while the navigation service is already running.
		if (!AppContext.instance().isServiceRunning(NavigationServiceAndroid.class)) {
			if (AppContext.instance().getAppState().getGpsStatus() == AppState.GPSStatus.FOUND) {
				this.tryCalculateAndStartNavigationRoute();
			}
			else if (this.gpsObserver == null) {
				this.gpsObserver = new Notifiable() {
					
					@Override
					public void notify(FenraviaNotification notify) {
						if (AppContext.instance().getAppState().getGpsStatus() == AppState.GPSStatus.FOUND) {
							NotificationCenter.defaultCenter().removeObserver(AppState.gpsStatusChangedEvent, this);
							// Clearing the field before starting lets a later call register a
							// fresh observer.
							TourNavigationActivity.this.gpsObserver = null;
							TourNavigationActivity.this.tryCalculateAndStartNavigationRoute();
						}
					}
				};
				NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this.gpsObserver);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes an observer that is still waiting, so it cannot start navigation for a destroyed
		// activity.
		if (this.gpsObserver != null) {
			NotificationCenter.defaultCenter().removeObserver(AppState.gpsStatusChangedEvent, this.gpsObserver);
			this.gpsObserver = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void stopNavigationInController() {
		AppContext.instance().getNavigationService().stopService();
	}
	
	protected void tryCalculateAndStartNavigationRoute() {
		AppContext appContext = AppContext.instance();
		TourTip tourTip = appContext.getCurrentTourTip();
		if (appContext.getRoutesManager().calculateAndActivateNavigationRouteForTourTip(tourTip)) {
			// Calls the parent's version directly, skipping this override's service and GPS
			// checks.
			super.startNavigationInController();
		}
		else {
			// The second arguments are default texts handed to the resource provider along with
			// the string names.
			String title = appContext.getResourceProvider().getStringR("tour_navigation_message_title", "Audio Tour");
			String message = appContext.getResourceProvider().getStringR("tour_navigation_message_text", "The audio tour could not be started.");
			Toast.makeText(appContext.getAndroidContext(), title + "\n" + message, Toast.LENGTH_LONG).show();
		}
	}

}
