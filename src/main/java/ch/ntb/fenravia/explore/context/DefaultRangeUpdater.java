/*
 * Keeps the range flags in the app state up to date. start sets initial flags and subscribes to
 * notifications, and each notification re-evaluates flags from the current location, panorama
 * point, GPS status, preference or user map position. With range restriction enabled, the flags
 * reflect where the user is; with it disabled, the explore and panorama flags are cleared. stop
 * removes the subscriptions.
 */
package ch.ntb.fenravia.explore.context;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.EnumSet;

public class DefaultRangeUpdater implements Notifiable {

	public void start() {
		// Subscribing comes first and the flags are then computed from the current state.
		// OUT_OF_ROUTE is set here and no method in this class clears it, while updateMapRanges
		// may clear OUT_OF_MARKED_SLOPE again.
		registerNotifications();
		AppContext ctx = AppContext.instance();
		AppState appState = ctx.getAppState();
		appState.setRangeFlag(EnumSet.of(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE, AppState.FenraviaRange.OUT_OF_ROUTE));
		if (ctx.getPreferences().isRangeRestriction()) {
			setDefaultValues();
		} else {
			setDisableOutOfRangeValues();
		}
		if (ctx.getLocationListener().getCurrentBestLocation() != null) {
			evaluateLocation(ctx.getLocationListener().getCurrentBestLocation());
		}
		updateMapRanges();
	}
	
	public void stop() {
		unregisterNotifications();
	}
	
	//--------------------------------------------------------------------

	protected void evaluateLocation(Location location) {
		// Checks run in order: a model that has not loaded, or a mock location under restriction,
		// forces the default flags before the distance test is reached.
		AppContext ctx = AppContext.instance();
		AppState appState = ctx.getAppState();
		if (appState.getModelStatus() != ModelLoader.ModelStatus.SUCCEEDED) {
			setDefaultValues();
		} else if (checkLocationForIllegalMockData(location)) {
			setDefaultValues();
		} else if (ctx.getPreferences().isRangeRestriction()) {
			if (isInsideExploreRange(location)) {
				appState.clearRangeFlag(AppState.FenraviaRange.OUT_OF_EXPLORE);
			} else {
				appState.setRangeFlag(AppState.FenraviaRange.OUT_OF_EXPLORE);
			}
		} else {
			setDisableOutOfRangeValues();
		}
	}
	
	protected boolean isInsideExploreRange(Location location) {
		boolean ret = false;
		// A null location counts as outside. The comparison is inclusive, so with a limit of 5000
		// a distance of exactly 5000 is inside.
		if (location != null) {
			IFenraviaConfiguration config = AppContext.instance().getFenraviaConfiguration();
			int distance = config.getMinimumDistanceExploreMode();
			GeoLocation companyLoc = config.getCompanyLocation();
			GeoLocation locationGeo = GeoLocation.convertToGeoLocation(location);
			double distToCompanyLoc = locationGeo.calculateDistance(companyLoc);
			ret = distToCompanyLoc <= distance;
		}
		return ret;
	}
	
	protected void evaluatePanoramaRange() {
		AppContext ctx = AppContext.instance();
		if (ctx.getPreferences().isRangeRestriction()) {
			// OUT_OF_PANORAMA is set only under restriction with no current panorama point; in
			// every other case it is cleared.
			if (ctx.getCurrentPanoramaPoint() == null) {
				ctx.getAppState().setRangeFlag(AppState.FenraviaRange.OUT_OF_PANORAMA);
			}
			else {
				ctx.getAppState().clearRangeFlag(AppState.FenraviaRange.OUT_OF_PANORAMA);
			}
		} else {
			ctx.getAppState().clearRangeFlag(AppState.FenraviaRange.OUT_OF_PANORAMA);
		}
	}
	
	protected void setDisableOutOfRangeValues() {
		AppState state = AppContext.instance().getAppState();
		// Only the explore and panorama flags are cleared; the marked slope and route flags keep
		// their values.
		state.clearRangeFlag(EnumSet.of(AppState.FenraviaRange.OUT_OF_EXPLORE, AppState.FenraviaRange.OUT_OF_PANORAMA));
	}
	
	@SuppressLint("NewApi")
	protected boolean checkLocationForIllegalMockData(Location location) {
		boolean ret = false;
		AppContext ctx = AppContext.instance();
		// Without range restriction, no location is treated as a mock. From API 18 the platform
		// flag is used, and older versions fall back to searching the location's text.
		if (ctx.getPreferences().isRangeRestriction()) {
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ret = location.isFromMockProvider();
			} else {
				// TODO find a way using apiVersion 17 to find out if a location is a mock version.
				// This is not very nice, but normally not even used.
				ret = location.toString().contains("Mock");
			}
		}
		return ret;
	}
	
	protected void updateMapRanges() {
		AppContext ctx = AppContext.instance();
		AppState ctxState = ctx.getAppState();
		IFenraviaConfiguration config = ctx.getFenraviaConfiguration();
		MapPointEvaluated currentUserLocationInf = ctx.getCurrentUserLocationInformation();
		// The distance test is strict: with an allowed distance of 30, a calculated distance of 30
		// clears the flag and 31 sets it.
		if (currentUserLocationInf == null || !currentUserLocationInf.isValid() || currentUserLocationInf.getDistanceFromOriginToCalculated() > config.getOutOfMarkedSlopeDistance()) {
			ctxState.setRangeFlag(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE);
		} else {
			ctxState.clearRangeFlag(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE);
		}
	}
	
	protected void setDefaultValues() {
		AppContext ctx = AppContext.instance();
		AppState appState = ctx.getAppState();
		// Marks the user as outside the explore range and clears the panorama flag until the next
		// panorama event recomputes it.
		appState.setRangeFlag(EnumSet.of(AppState.FenraviaRange.OUT_OF_EXPLORE));
		appState.clearRangeFlag(AppState.FenraviaRange.OUT_OF_PANORAMA);
	}
	
	//--------------------------------------------------------------------
	
	@Override
	public void notify(FenraviaNotification notify) {
		AppContext ctx = AppContext.instance();
		AppState appState = ctx.getAppState();
		// The info object is cast without checks, so it must be a Location for this event and a
		// Boolean for the preference event.
		if (notify.getId().equals("currentGpsLocationChangedEvent")) {
			evaluateLocation((Location)notify.getInfo());
		} else if (notify.getId().equals("currentPanoramaPointChangedEvent")) {
			evaluatePanoramaRange();
		} else if (notify.getId().equals(AppState.gpsStatusChangedEvent)) {
			// Only losing the fix resets the flags. When the status returns to FOUND, nothing
			// changes until the next location event.
			if (appState.getGpsStatus() != AppState.GPSStatus.FOUND) {
				if (ctx.getPreferences().isRangeRestriction()) {
					setDefaultValues();
				} else {
					setDisableOutOfRangeValues();
				}
			}
		} else if (notify.getId().equals("disabledRangeRestrictionChangedEvent_FenraviaPreferences")) {
			// Branches map true to the restrictive values and false to the unrestricted ones.
			Boolean isRangRestriction = (Boolean)notify.getInfo();
			if (isRangRestriction.booleanValue()) {
				setDefaultValues();
			} else {
				setDisableOutOfRangeValues();
			}
		}
		if (notify.getId().equals("navigationContextCurrentUserLocationChangedEvent")) {
			updateMapRanges();
		}
	}
	
	//--------------------------------------------------------------------
	
	protected void unregisterNotifications()
	{
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	protected void registerNotifications()
	{
		// Removing first keeps a repeated start from registering this observer twice, as far as
		// removeObserver drops all of its registrations.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("currentPanoramaPointChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("navigationContextCurrentUserLocationChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("disabledRangeRestrictionChangedEvent_FenraviaPreferences", this);
		NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
	}

}
