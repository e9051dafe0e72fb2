package ch.ntb.fenravia.explore.context;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;

import ch.ntb.fenravia.base.io.ModelLoader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;

/**
 * Keeps the current panorama point in step with the GPS location and the model load state, through
 * the notification center, between start and stop.
 */
public class PanoramaUpdater implements Notifiable {

	// //////////////////////////////////////////////////////////////////
	// Public methods
	// //////////////////////////////////////////////////////////////////

	public void start() {
		registerNotifications();
		// The model may already be loaded before this observer registers, so the
		// modelStatusChangedEvent would be missed; the default point is set here in that case.
		boolean isModelLoaded = AppContext.instance().getAppState()
				.getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED;
		if (isModelLoaded) {
			setDefaultValue();
		}
	}

	public void stop() {
		unregisterNotifications();
	}

	// //////////////////////////////////////////////////////////////////
	// Private methods
	// //////////////////////////////////////////////////////////////////

	/**
	 * evaluates the location from the GPS sensor/ emulator
	 * 
	 * @param location
	 */
	@SuppressLint("NewApi")
	private void evaluateLocation(Location location) {

		AppContext appContext = AppContext.instance();
		AppState appState = appContext.getAppState();
		FenraviaPreferences prefs = appContext.getPreferences();

		// Without a loaded model there is nothing to look up; with auto update on, the current
		// point is cleared instead.
		if (appState.getModelStatus() != ModelLoader.ModelStatus.SUCCEEDED) {
			if (prefs.isAutoUpdatePanorama()) {
				appContext.setCurrentPanoramaPoint(null);
			}

		} else if (!prefs.isAutoUpdatePanorama() || !isFakeGPS(location, prefs)) {

			// With auto update off, a location leaves the current point untouched, so a point the
			// user picked stays; mock locations are only checked when auto update is on.
			if (prefs.isAutoUpdatePanorama()) {
				int rangeDistancePanorama = AppContext.instance()
						.getFenraviaConfiguration().getMinimumDistancePanoramaMode();
				GeoLocation geoLocationValues = new GeoLocation(
						location.getLatitude(), location.getLongitude(),
						location.getAltitude());
				PanoramaPoint currentPanoramaPoint = AppContext.instance()
						.getCurrentCustomer()
						.getModel()
						.getClosestPanoramaPointFromLocationInRange(rangeDistancePanorama,
								geoLocationValues);

				// The result of the range lookup is stored as it comes, so with no point in range
				// the current point may become null.
				appContext.setCurrentPanoramaPoint(currentPanoramaPoint);
			}
		}
	}

	/**
	 * Gets whether the location is from a mock provider. Not all systems
	 * support this feature; otherwise false is returned
	 * 
	 * @param location
	 *            the location to check
	 * @return true if the location is from a mock provider, false otherwise (or
	 *         if the system does not report mock locations)
	 * @see Location#isFromMockProvider()
	 */
	private boolean isFakeGPS(Location location, FenraviaPreferences preferences) {

		// isFromMockProvider exists only from API 18; older systems fall back to matching "Mock"
		// in the location's text form.
		if (Build.VERSION.SDK_INT >= 18) {
			if (location.isFromMockProvider()) {
				if (preferences.isAutoUpdatePanorama()) {
					// A mock location resets the point to the stored or first one rather than
					// leaving the last GPS based choice.
					setDefaultValue();
				}
				return true;
			}

		} else {
			if (location.toString().contains("Mock")) {
				if (preferences.isAutoUpdatePanorama()) {
					setDefaultValue();
				}
				return true;

			}
		}
		return false;
	}

	/**
	 * Sets the default value of the current panorama point
	 */
	private void setDefaultValue() {

		AppContext appContext = AppContext.instance();
		String previousPanoramaPoint = appContext.getPreferences()
				.getPanoramaName();

		// fall back to the first panorama point if no stored one was found
		if (!setPreviousPanoramaPoint(previousPanoramaPoint)) {
			PanoramaPoint currentPanoramaPoint = getDefaultPanoramaPoint();
			appContext.setCurrentPanoramaPoint(currentPanoramaPoint);
		}
	}

	/**
	 * Sets previous panorama point
	 * 
	 * @param previousPanoramaPoint
	 * @return true if a PanoramaPoint was found
	 */
	private boolean setPreviousPanoramaPoint(String previousPanoramaPoint) {

		// if there is a panorama point name stored in the preferences
		if (previousPanoramaPoint != null
				&& !"".equals(previousPanoramaPoint)) {

			PanoramaPoint currentPanoramaPoint = AppContext.instance()
					.getCurrentCustomer().getModel()
					.getPanoramaPoint(previousPanoramaPoint);
			if (currentPanoramaPoint != null) {
				AppContext.instance().setCurrentPanoramaPoint(
						currentPanoramaPoint);
				return true;
			}
		}
		return false;
	}

	/**
	 * gets all panorama points from the model
	 * 
	 * @return panoramaPoints
	 */
	private ArrayList<PanoramaPoint> getAllPanoramaPoints() {

		// Copies the model's iterable into a list so it can be indexed; a null iterable yields an
		// empty list.
		ArrayList<PanoramaPoint> panoramaPoints = new ArrayList<PanoramaPoint>();
		final Iterable<PanoramaPoint> allPanoramaPoints = AppContext.instance()
				.getCurrentCustomer().getModel().getPanoramaPoints();
		if (allPanoramaPoints != null) {
			for (PanoramaPoint p : allPanoramaPoints) {
				panoramaPoints.add(p);
			}
		}
		return panoramaPoints;
	}

	/**
	 * gets the first panoramapoint. if model contains particular panorama
	 * points
	 * 
	 * @return
	 */
	private PanoramaPoint getDefaultPanoramaPoint() {

		// Returns null when the model has no panorama points, so the current point may be set to
		// null.
		PanoramaPoint defaultPanoramaPoint = null;
		ArrayList<PanoramaPoint> panoramaPoints = getAllPanoramaPoints();
		if (panoramaPoints.size() > 0) {
			// TODO which one shall it be?
			defaultPanoramaPoint = panoramaPoints.get(0);
		} else {
			FenraviaLog.w("%s", "there are no Panorama Points, could not get the Default Panorama Point");
		}
		return defaultPanoramaPoint;
	}

	// //////////////////////////////////////////////////////////////////
	// Notification handling
	// //////////////////////////////////////////////////////////////////

	@Override
	public void notify(FenraviaNotification notify) {

		AppContext appContext = AppContext.instance();
		FenraviaPreferences preferences = appContext.getPreferences();
		if (notify.getId().equals(
				"currentGpsLocationChangedEvent")) {
			Location currentLocaton = (Location) notify.getInfo();
			evaluateLocation(currentLocaton);

		} else if (notify.getId().equals(
				"modelStatusChangedEvent")) {
			// On a model change there may be no GPS event yet, so the last best location is used;
			// without one, the stored or first point is set once the model is loaded.
			Location currentLocaton = appContext.getLocationListener()
					.getCurrentBestLocation();
			if (currentLocaton != null) {
				evaluateLocation(currentLocaton);

			} else {
				if (preferences.isAutoUpdatePanorama()
						&& appContext.getAppState().getModelStatus() == ModelLoader.ModelStatus.SUCCEEDED) {
					setDefaultValue();
				}
			}
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing first keeps a repeated start from registering this observer twice.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentGpsLocationChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"modelStatusChangedEvent", this);
	}

}
