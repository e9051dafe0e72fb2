/*
 * Keeps the user's position on the map current: start refreshes it once through AppContext and
 * then subscribes to the notification center, so each "currentGpsLocationChangedEvent" triggers
 * another refresh until stop removes the subscription.
 */
package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

public class UserLocationOnMapUpdater implements Notifiable {

	// //////////////////////////////////////////////////////////////////
	// Public methods
	// //////////////////////////////////////////////////////////////////

	public void start() {
		// Refreshing before subscribing gives the map a position right away instead of waiting for
		// the next GPS event.
		AppContext.instance().updateCurrentUserLocation();
		registerNotifications();
	}

	public void stop() {
		unregisterNotifications();
	}

	// //////////////////////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////////////////////

	private void updateUserLocationInformation() {
		AppContext.instance().updateCurrentUserLocation();
	}

	// //////////////////////////////////////////////////////////////////
	// Notification handling
	// //////////////////////////////////////////////////////////////////

	@Override
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals(
				"currentGpsLocationChangedEvent")) {
			updateUserLocationInformation();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Clears this observer's existing registrations before adding the GPS one, so start can be
		// called again after stop.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentGpsLocationChangedEvent", this);
	}

}
