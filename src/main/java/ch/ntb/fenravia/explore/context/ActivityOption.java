/*
 * Holds a set of boolean options, each false on creation, that a caller switches on one by one.
 * Every setter stores its argument and returns the same object, so all settings can be chained in
 * one expression.
 */
package ch.ntb.fenravia.explore.context;

public class ActivityOption {
	/**
	 * The fields are public and independent of each other, so callers may read or assign them
	 * directly. Setting one flag, such as needsFineGps, changes no other flag, such as needsGps.
	 */
	public boolean needsLocationUpdate = false;
	public boolean needsTracking = false;
	public boolean needsFineGps = false;
	public boolean needsGps = false;
	public boolean startRoutesManager = false;
	public boolean keepRoutesManagerState = false;
	public boolean reloadDataApi = false;
	public boolean startQRHandler = false;
	public boolean startMotionUpdates = false;
	public boolean requestCameraPermission = false;
	public boolean requestLocationPermission = false;
	public boolean requestStoragePermission = false;
	public boolean needsRiskAsumption = false;

	/**
	 * Returns this for chaining. For example, new
	 * ActivityOption().setNeedsGps(true).setStartQRHandler(true) yields an object with exactly
	 * those two flags true and all others false.
	 */
	public ActivityOption setNeedsLocationUpdate(final boolean needsLocationUpdate) {
		this.needsLocationUpdate = needsLocationUpdate;
		return this;
	}

	public ActivityOption setNeedsTracking(final boolean needsTracking) {
		this.needsTracking = needsTracking;
		return this;
	}

	public ActivityOption setNeedsFineGps(final boolean needsFineGps) {
		this.needsFineGps = needsFineGps;
		return this;
	}

	public ActivityOption setNeedsGps(final boolean needsGps) {
		this.needsGps = needsGps;
		return this;
	}

	public ActivityOption setStartRoutesManager(final boolean startRoutesManager) {
		this.startRoutesManager = startRoutesManager;
		return this;
	}

	public ActivityOption setKeepRoutesManagerState(final boolean keepRoutesManagerState) {
		this.keepRoutesManagerState = keepRoutesManagerState;
		return this;
	}

	public ActivityOption setReloadDataApi(final boolean startDataApi) {
		this.reloadDataApi = startDataApi;
		return this;
	}

	public ActivityOption setStartQRHandler(final boolean startQRHandler) {
		this.startQRHandler = startQRHandler;
		return this;
	}

	public ActivityOption setStartMotionUpdates(final boolean startMotionUpdates) {
		this.startMotionUpdates = startMotionUpdates;
		return this;
	}

	public ActivityOption setRequestCameraPermission(final boolean requestCameraPermission) {
		this.requestCameraPermission = requestCameraPermission;
		return this;
	}

	public ActivityOption setRequestLocationPermission(final boolean requestLocationPermission) {
		this.requestLocationPermission = requestLocationPermission;
		return this;
	}

	public ActivityOption setRequestStoragePermission(final boolean requestStoragePermission) {
		this.requestStoragePermission = requestStoragePermission;
		return this;
	}

	/**
	 * Like the other setters, it only assigns the field, so passing false resets a flag that was
	 * set earlier.
	 */
	public ActivityOption setNeedsRiskAsumption(final boolean needsRiskAssumption) {
		needsRiskAsumption = needsRiskAssumption;
		return this;
	}
}
