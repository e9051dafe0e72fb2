package ch.ntb.fenravia.explore.context;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.Locale;

/**
 * The app's location source. It asks the LocationManager for GPS fixes, keeps the best fix so far
 * and posts every new best fix as "currentGpsLocationChangedEvent" with the Location as info. It
 * keeps the GPS status of AppState: READY while the GPS provider is on but not in use, SEARCHING
 * from activateGPS until the first fix, FOUND with fixes, READY again after deactivateGPS.
 * Subclasses (dbg) replace the real GPS with replayed positions.
 */
public class MLocationListener implements LocationListener {

	/**
	 * A fix this much newer than the best one replaces it in any case.
	 */
	private static final long SIGNIFICANTLY_NEWER_MS = 2 * 60 * 1000;
	/**
	 * A newer fix from the same provider still replaces the best one when its accuracy is worse by
	 * less than this many metres.
	 */
	private static final int SIGNIFICANTLY_LESS_ACCURATE_M = 200;

	/**
	 * Protected so subclasses can set the best fix themselves. It is null until the first fix.
	 */
	protected Location currentBestLocation;

	/**
	 * True between activateGPS and deactivateGPS, while GPS updates are requested.
	 */
	private boolean isGpsActive = false;

	public MLocationListener() {

	}

	public Location getCurrentBestLocation() {
		return currentBestLocation;
	}

	/**
	 * Called by the LocationManager with each fix. Any fix means GPS is FOUND; the fix is kept and
	 * posted only when it is better than the best fix so far.
	 */
	@Override
	public void onLocationChanged(Location location) {
		AppContext appContext = AppContext.instance();
		// Compared before storing, so the new fix is measured against the previous best fix.
		boolean isBetter = isBetterLocation(location, currentBestLocation);
		if (isBetter) {
			currentBestLocation = location;
		}
		// Set after the fix is kept: observers of the status (SosActivity) read the best fix.
		appContext.getAppState().setGpsStatus(AppState.GPSStatus.FOUND);
		if (isBetter) {
			// Only accepted fixes are logged and posted; rejected fixes only set the status.
			if (appContext.getPreferences().isLogGPS()) {
				// The format matches FenraviaLogFileParser; Locale.US keeps the decimal point.
				FenraviaLog.i("%s", String.format(Locale.US, "GPS: lat:%f lon:%f alt:%d acc:%.1f",
						location.getLatitude(), location.getLongitude(),
						(long) location.getAltitude(), location.getAccuracy()));
			}
			// Here currentBestLocation is the new fix itself.
			NotificationCenter.defaultCenter().postNotification(this,
					"currentGpsLocationChangedEvent", currentBestLocation);
		}
	}

	/**
	 * Requests GPS fixes at most every minTime ms and minDistance m, delivered on the main thread,
	 * and sets the GPS status to SEARCHING. Without the location permission the request is refused;
	 * that is logged and the status stays as it was.
	 */
	public void activateGPS(long minTime, float minDistance) {
		FenraviaLog.i("activate GPS, minTime = %d, minDistance = %f", minTime, minDistance);
		// The status becomes SEARCHING only when the request was accepted.
		if (requestGpsUpdates(minTime, minDistance)) {
			AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.SEARCHING);
		}
	}

	/**
	 * Stops the GPS fixes and sets the GPS status to READY. The best fix is kept.
	 */
	public void deactivateGPS() {
		FenraviaLog.i("deactivate GPS", "");
		// Removes only the requests of this listener.
		getLocationManager().removeUpdates(this);
		isGpsActive = false;
		// READY is set without checking the provider again; startLocationUpdate reads the provider
		// state anew.
		AppContext.instance().getAppState().setGpsStatus(AppState.GPSStatus.READY);
	}

	/**
	 * Reads the state of the GPS provider into AppState: NOTAVAILABLE without a GPS provider,
	 * TURNEDOFF when it is switched off, READY when it is on and GPS is not yet in use. AppMaster
	 * activates GPS only from READY.
	 */
	public void startLocationUpdate() {
		LocationManager locationManager = getLocationManager();
		AppState appState = AppContext.instance().getAppState();
		// getAllProviders also lists disabled providers, so a missing GPS provider means the
		// device has no GPS at all.
		if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			appState.setGpsStatus(AppState.GPSStatus.NOTAVAILABLE);
		} else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			appState.setGpsStatus(AppState.GPSStatus.TURNEDOFF);
		} else if (!appState.isGpsRunning()) {
			// While GPS is running, its status (SEARCHING or FOUND) is left as it is, so an
			// ongoing search is not reset.
			appState.setGpsStatus(AppState.GPSStatus.READY);
		}
	}

	/**
	 * Counterpart of startLocationUpdate. The GPS fixes themselves end with deactivateGPS, which
	 * callers call together with this method, so there is nothing left to stop here.
	 */
	public void stopLocationUpdate() {

	}

	/**
	 * Requests the GPS fixes again with the new interval and distance if GPS is active. Otherwise
	 * nothing happens; activateGPS brings its own values.
	 */
	public void changeGPSAccuracy(long minTime, float minDistance) {
		// Never starts GPS; with GPS inactive the new values are dropped.
		if (isGpsActive) {
			FenraviaLog.i("change GPS accuracy, minTime = %d, minDistance = %f", minTime, minDistance);
			requestGpsUpdates(minTime, minDistance);
		}
	}

	/**
	 * @return the location as GeoLocation (latitude, longitude, altitude), or null for null
	 */
	public static GeoLocation ToGeoLocation(Location location) {
		// Null in, null out.
		if (location == null) {
			return null;
		}
		return GeoLocation.convertToGeoLocation(location);
	}

	/**
	 * Requesting again with this listener replaces its earlier request.
	 *
	 * @return false if the request was refused for lack of the location permission
	 */
	private boolean requestGpsUpdates(long minTime, float minDistance) {
		try {
			// The main looper delivers the fixes on the main thread, whichever thread made the
			// request.
			getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
					minDistance, this, Looper.getMainLooper());
			// Set only once the request was accepted.
			isGpsActive = true;
			return true;
		} catch (SecurityException e) {
			FenraviaLog.e(e, "no permission for GPS");
			return false;
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) AppContext.instance().getAndroidContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Decides whether a new fix is better than the best one so far: a fix much newer than it always
	 * is, one much older never; otherwise a more accurate fix is, and a newer one that is not less
	 * accurate, or from the same provider and not much less accurate.
	 */
	private boolean isBetterLocation(Location location, Location bestLocation) {
		// The first fix is always accepted.
		if (bestLocation == null) {
			return true;
		}

		// Example: a fix 3 min newer gives 180000 ms > 120000 ms and wins whatever its accuracy.
		// One 3 min older never wins.
		long timeDelta = location.getTime() - bestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > SIGNIFICANTLY_NEWER_MS;
		boolean isSignificantlyOlder = timeDelta < -SIGNIFICANTLY_NEWER_MS;
		boolean isNewer = timeDelta > 0;
		if (isSignificantlyNewer) {
			return true;
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Accuracy is a radius in metres, so a larger value is worse. The cast truncates, so
		// differences under 1 m count as equal: 10.4 against 10.0 gives 0.
		int accuracyDelta = (int) (location.getAccuracy() - bestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Example from the same provider, 30 s newer: 150 m against 20 m gives 130 ≤ 200 and wins,
		// while 250 m gives 230 and loses.
		boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANTLY_LESS_ACCURATE_M;
		// Two null providers count as the same provider.
		boolean isFromSameProvider = location.getProvider() == null
				? bestLocation.getProvider() == null
				: location.getProvider().equals(bestLocation.getProvider());

		// A more accurate fix wins even when it is up to 2 min older.
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}
}
