package ch.ntb.fenravia.explore.ui.view.explore;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.Collection;

import javax.vecmath.Vector2f;

/**
 * Presents points of interest on the camera picture view and panoramas.
 * 
 * Needs to be subclassed
 * 
 */
public abstract class AbstractExploreView extends RelativeLayout implements Notifiable {

	// valid positions of points in screen
	protected VisualPoint[] poiButtons;
	protected boolean debugOutput = false;

	// cylinder model
	protected float oldYaw_rad;
	protected float oldRoll_rad;
	// pitch of eye. 0 = horizon, π/4 upward, -π/4 downward
	protected float oldPitch_rad;

	// remember current sideways movement
	protected float deltaYaw;
	protected float deltaRoll;
	protected float deltaPitch;

	protected float scalePoiSymbolDistance;

	protected float maximumScalePoiBitmap;
	protected float maximumScalePoiSelectedBitmap;
	protected float minimumScalePoiBitmap;
	protected float minimumScalePoiSelectedBitmap;

	private Point screenSize;

	protected CameraOverlay cameraOverlay;

	public AbstractExploreView(Context context) {
		super(context);
		init();
	}

	public AbstractExploreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AbstractExploreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * called by the constructors
	 */
	protected void init() {

		loadPoiBitmapAttributes();

		// load pois from model and prepare them
		Iterable<PointOfInterest> pois = AppContext.instance()
				.getCurrentCustomer().getModel().getPointsOfInterest();
		// The cast assumes the model returns a Collection; any other Iterable throws
		// ClassCastException here.
		int length = ((Collection<PointOfInterest>) pois).size();
		// One VisualPoint per point of interest, in model order; the array length never changes
		// after construction.
		poiButtons = new VisualPoint[length];
		int i = 0;
		for (PointOfInterest poi : pois) {
			poiButtons[i] = new VisualPoint(poi);
			i++;
		}

		// inflate view
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutID = AppContext.instance().getResourceProvider()
				.getLayoutRecourceId(getLayoutName());
		inflater.inflate(layoutID, this, true);

		int cameraOverlayId = AppContext.instance().getResourceProvider()
				.getIdR(getCameraOverlayName());
		// The layout from getLayoutName must contain a CameraOverlay with the id from
		// getCameraOverlayName, or this cast or the next call fails.
		cameraOverlay = (CameraOverlay) findViewById(cameraOverlayId);
		cameraOverlay.adaptPois(poiButtons);

	}

	abstract String getCameraOverlayName();

	abstract String getLayoutName();

	abstract float getPixelPerRadian();

	/**
	 * handle calls when isInAllowedRange changed
	 */
	protected void handleSelfieAndRange(boolean isInAllowedRange) {
		boolean selfie = AppContext.instance().getAppState()
				.isInSelfieModus();
		AppState.ExploreModeStatus currentExploreMode = AppContext.instance()
				.getAppState().getCurrentExploreMode();
		// In panorama mode selfie mode is ignored, so the overlay shows whenever the location is
		// in range.
		if (currentExploreMode == AppState.ExploreModeStatus.PANORAMA) {
			selfie = false;
		}

		if (isInAllowedRange && !selfie) {
			if (debugOutput){
				FenraviaLog.i("setVisibility(VISIBLE)", "");	
			}
			cameraOverlay.setVisibility(View.VISIBLE);
		} else {
			if (debugOutput){
				FenraviaLog.i("setVisibility(GONE)", "");
			}
			cameraOverlay.setVisibility(GONE);
		}
	}

	/**
	 * Handle calls when current poi has changed
	 */
	protected void handleCurrentPoi(FenraviaNotification note) {
		PointOfInterest currentPoi = (PointOfInterest) note.getInfo();
		for (VisualPoint visualPoint : poiButtons) {
			// Compared by reference, so only the exact instance from the notification becomes
			// active; a null info deactivates all.
			if (visualPoint.getPointOfIntrest() == currentPoi) {
				visualPoint.setIsActivePoiButton(true);
			} else {
				visualPoint.setIsActivePoiButton(false);
			}
		}
	}

	/**
	 * Handle calls when currentlocation changed
	 * 
	 * @param currentLocation
	 *            : current location, may be null
	 */
	protected void handleLocationChanged(GeoLocation currentLocation) {
		// Without a location no point can be placed, so all are hidden rather than left at stale
		// positions.
		if (currentLocation == null) {
			for (VisualPoint visualPoint : poiButtons) {
				visualPoint.setVisible(false);
			}
			if (debugOutput){
				FenraviaLog.i("currentLocation == null", "");
			}
		} else {
			calculateVisibility(currentLocation);
			calculateScaleForVisiblePois(currentLocation);
		}
	}

	/**
	 * checks poiButtons for visibility from current Location. Must be called
	 * when location changes.
	 */
	protected void calculateVisibility(GeoLocation origin) {
		// count all points and all visible points
		int nofPoints = 0;
		int nofVisualPoints = 0;
		for (VisualPoint visualPoint : poiButtons) {
			nofPoints++;
			if (isPointVisible(visualPoint, origin)) {
				nofVisualPoints++;
				visualPoint.setVisible(true);
			} else {
				visualPoint.setVisible(false);
			}
		}
		FenraviaLog.i("%d of %d points are visible", nofVisualPoints, nofPoints);
	}

	/**
	 * handle visibility of point from current location.
	 * 
	 * is on panorama: do we have a panoramaPoint of the destinaton poi?
	 * 
	 * not in panorama: is there hight value between to points
	 * 
	 * @param point
	 * @param source
	 * @return true if source can see point
	 */
	private boolean isPointVisible(VisualPoint point, GeoLocation source) {
		boolean isVisible = true;
		AppContext appContext = AppContext.instance();
		// In panorama mode visibility comes from the panorama point's list; with no current
		// panorama point every point counts as visible.
		if (appContext.getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA) {
			PanoramaPoint currentPanoramaPoint = AppContext.instance()
					.getCurrentPanoramaPoint();
			if (currentPanoramaPoint != null) {
				if (!point.getPointOfIntrest().isVisibleFromPanorama(
						currentPanoramaPoint.getId())) {
					isVisible = false;
				}
			} else {
				FenraviaLog.w("currentPanoramaPoint == null");
			}
		} else {
			if (!appContext.getHeightMapStrategy().isVisibleTarget(point.getPointOfIntrest(), source)) {
				isVisible = false;
			}
		}
		return isVisible;
	}

	/**
	 * calculate the scale for pois which are visible
	 * 
	 * @param origin
	 *            : currentlocation
	 */
	protected void calculateScaleForVisiblePois(GeoLocation origin) {

		for (VisualPoint visualPoint : poiButtons) {

			// visualPoint can be seen from current location
			if (visualPoint.isVisible()) {

				// get distance from current location to each point
				int distanceKM = (int) Math.round(origin
						.calculateDistance(visualPoint.getPointOfIntrest())/1000.0);

				// calculate the size of the poi symbol depending on the distance
				float scale = (float) Math.pow(scalePoiSymbolDistance,
						distanceKM);

				// apply scale to the symbol bitmap and check if the created bitmap
				// is too small or too large (depends on screen resolution)
				float totalScalePoiBitmap = scale * maximumScalePoiBitmap;
				// Clamped to [minimum, maximum] so far points stay readable and near points never
				// exceed the greatest configured size.
				if (totalScalePoiBitmap < minimumScalePoiBitmap) {
					totalScalePoiBitmap = minimumScalePoiBitmap;
				} else if (totalScalePoiBitmap > maximumScalePoiBitmap) {
					totalScalePoiBitmap = maximumScalePoiBitmap;
				}
				visualPoint.setScalePoiBitmap(totalScalePoiBitmap);

				// do the same for the selected poi symbol bitmap
				float totalScalePoiSelectedBitmap = scale
						* maximumScalePoiSelectedBitmap;
				if (totalScalePoiSelectedBitmap < minimumScalePoiSelectedBitmap) {
					totalScalePoiSelectedBitmap = minimumScalePoiSelectedBitmap;
				} else if (totalScalePoiSelectedBitmap > maximumScalePoiSelectedBitmap) {
					totalScalePoiSelectedBitmap = maximumScalePoiSelectedBitmap;
				}
				visualPoint.setScalePoiSelectedBitmap(totalScalePoiSelectedBitmap);

			}
		}

	}

	/**
	 * load poi bitmap options and calculate the maximum and the minimum scale
	 * of the bitmap for this device
	 */
	protected void loadPoiBitmapAttributes() {
		Point screenSize = AppContext.instance().getDisplaySize();
		IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
		// Symbol limits are fractions of screen height, e.g. 0.1 on a 1920 px high screen gives
		// 192 px.
		int sizeGreatestPossiblePoiSymbol = (int) (configuration.getSizeGreatestPossiblePoiSymbolProportionalToScreenHeight() * screenSize.y);
		int sizeMinimumPossiblePoiSymbol = (int) (configuration.getSizeMinimumPossiblePoiSymbolProportionalToScreenHeight() * screenSize.y);
		scalePoiSymbolDistance= configuration.getScalePoiSymbolDistance();

		String bitmapNamePoiSelected = configuration.getBitmapNamePoiSelected();
		String bitmapNamePoiNotSelected = configuration.getBitmapNamePoiNotSelected();
		BitmapFactory.Options bitmapRecourcePoiOpts = FenraviaBitmapManager.instance().getBitmapOptionsR(bitmapNamePoiNotSelected);
		BitmapFactory.Options bitmapRecourcePoiSelectedOpts = FenraviaBitmapManager.instance().getBitmapOptionsR(bitmapNamePoiSelected);
		
		// use the smaller of height and width
		int unscaledHeightOfPoiNotSelected = bitmapRecourcePoiOpts.outHeight;
		// The smaller side is used so the scaled symbol fits in the limit in both directions.
		if (unscaledHeightOfPoiNotSelected > bitmapRecourcePoiOpts.outWidth){
			unscaledHeightOfPoiNotSelected = bitmapRecourcePoiOpts.outWidth;
		}
		int unscaledHeightOfPoiSelected = bitmapRecourcePoiSelectedOpts.outHeight;
		if (unscaledHeightOfPoiSelected > bitmapRecourcePoiSelectedOpts.outWidth){
			unscaledHeightOfPoiSelected = bitmapRecourcePoiSelectedOpts.outWidth;
		}

		// Scale = target pixels / bitmap pixels, e.g. 192 px target over a 64 px bitmap gives 3.0;
		// a zero-sized bitmap gives infinity.
		minimumScalePoiBitmap = (float) sizeMinimumPossiblePoiSymbol
				/ unscaledHeightOfPoiNotSelected;
		maximumScalePoiBitmap = (float) sizeGreatestPossiblePoiSymbol
				/ unscaledHeightOfPoiNotSelected;
		minimumScalePoiSelectedBitmap = (float) sizeMinimumPossiblePoiSymbol
				/ unscaledHeightOfPoiSelected;
		maximumScalePoiSelectedBitmap = (float) sizeGreatestPossiblePoiSymbol
				/ unscaledHeightOfPoiSelected;

	}

	/**
	 * Handle calls when current theme has changed
	 */
	protected void handleCurrentTheme() {
		FenraviaTheme currentTheme = AppContext.instance().getCurrentTheme();
		// With no theme all points leave the active theme, and calculatePositionsOfPoi then skips
		// every point.
		if (currentTheme != null) {
			int nofPois = 0;
			int nofPoisInTheme = 0;
			for (VisualPoint visualPoint : poiButtons) {
				nofPois++;
				boolean isInActiveTheme = visualPoint.getPointOfIntrest()
						.hasTheme(currentTheme.getId());
				visualPoint.setIsInActiveTheme(isInActiveTheme);
				if (isInActiveTheme) {
					nofPoisInTheme++;
				}
			}
			FenraviaLog.i("%d of %d points are in theme", nofPoisInTheme, nofPois);
		} else {
			for (VisualPoint visualPoint : poiButtons) {
				visualPoint.setIsInActiveTheme(false);
			}
			FenraviaLog.i("currentTheme == null","");
		}
	}

	/**
	 * move angles by step and calculatePositionsOfPoi
	 * 
	 * @param currentLocation
	 *            current location. may be null
	 * @param targetPitch_rad
	 *            target pitch. radian.
	 * @param pitch_offset_rad
	 *            pitch offset, 0 = display pitch is parallel to horizon.
	 *            Angle pitch
	 * @param targetYaw_rad
	 *            target yaw. radian.
	 * @param targetRoll_rad
	 *            target roll. radian.
	 * @return if sucessfull, angles: [0] pitch, [1] yaw, [2] roll. 
	 */
	protected float[] handleHeadingChanged(
			GeoLocation currentLocation, 
			float targetPitch_rad, 
			double pitch_offset_rad, 
			float targetYaw_rad, 
			float targetRoll_rad) {
		// Returns null without touching the old angles, so smoothing resumes from the last pose
		// once a location arrives.
		if (currentLocation == null) {
			for (VisualPoint visualPoint : poiButtons) {
				visualPoint.setIsInCameraSector(false);
			}
			if (debugOutput){
				FenraviaLog.i("currentLocation == null","");
			}
			return null;
		}

		// fraction of the remaining angle moved per call, smooths the movement
		float step = 0.15f;
		// Each call moves 15 % of the shortest angular distance, e.g. a 1.0 rad gap moves 0.15
		// rad, then 0.1275 rad next call.
		deltaPitch = deltaAngle(targetPitch_rad, oldPitch_rad) * step;
		deltaYaw = deltaAngle(targetYaw_rad, oldYaw_rad) * step;
		deltaRoll = deltaAngle(targetRoll_rad,oldRoll_rad) * step;

		float goToYaw = roundIn2PiCircle(oldYaw_rad + deltaYaw);
		float goToPitch = roundIn2PiCircle(oldPitch_rad + deltaPitch);
		float goToRoll = roundIn2PiCircle(oldRoll_rad + deltaRoll);
		
		// The size is cached after the first nonzero width; null skips this frame and leaves the
		// old angles unchanged.
		if (screenSize == null){
			screenSize = getScreenSize();
			if (screenSize == null){
				// screen size not known yet
				return null;
			}
		}
		if (debugOutput){
			FenraviaLog.i("deltaPitch: %f, targetPitch_rad: %f, goToPitch: %f, deltaYaw:%f, targetYaw_rad:%f, goToYaw:%f, deltaRoll: %f, targetRoll_rad: %f, goToRoll: %f",deltaPitch,targetPitch_rad,goToPitch,deltaYaw,	targetYaw_rad,goToYaw,deltaRoll,targetRoll_rad, goToRoll);
		}
		
		calculatePositionsOfPoi(currentLocation, goToYaw, goToPitch,
				pitch_offset_rad, goToRoll, screenSize, getPixelPerRadian());
		
		// Stored only after a successful position pass, so the next call smooths from the angle
		// actually drawn.
		oldPitch_rad = goToPitch;
		oldYaw_rad = goToYaw;
		oldRoll_rad = goToRoll;
		float[] angles = new float[3];
		angles[0] = goToPitch;
		angles[1] = goToYaw;
		angles[2] = goToRoll;
		return angles;
	}

	/**
	 * call when pose has changed
	 * 
	 * @param currentLocation
	 *            current location. must not be null.
	 * @param currentYaw_rad
	 *            Angle Yaw_rad. 0 = north, π/2 = east, π = south, -π/2 = west
	 * @param currentPitch_rad
	 *            0 = horizon, π/4 upward, -π/4 downward
	 * @param currentRoll_rad
	 *            Angle roll_rad. 0 = horizon, π/4 counterclock, -π/4 clock
	 * @param pitch_offset_rad
	 *            pitch offset, 0 = display pitch is parallel to horizon. Angle
	 *            pitch in refenreceFrame
	 * @param screenSize
	 *            : size of view drawing the points
	 * @param pixelPerRadian
	 *            : pixel per radian in selected exploreMode
	 */
	protected void calculatePositionsOfPoi(GeoLocation currentLocation,
			double currentYaw_rad, double currentPitch_rad,
			double pitch_offset_rad, float currentRoll_rad, Point screenSize,
			double pixelPerRadian) {

		int nofPois = 0;
		int nofPoisInCameraSector = 0;
		for (VisualPoint visualPoint : poiButtons) {

			// point is in active thema
			// and point can be seen from current Location
			if (visualPoint.isInActiveTheme() && visualPoint.isVisible()) {
				nofPois++;

				// calculate richtungskoinzidenzwinkel of each point in
				// relation
				// to the current location and at true north
				double poiLat = visualPoint.getPointOfIntrest().getLatitude();
				double poiLon = visualPoint.getPointOfIntrest().getLongitude();
				double poiAlt = visualPoint.getPointOfIntrest().getAltitude();
				double poiAngleZ = currentLocation.calculatePitch(poiLat, poiLon, poiAlt);
				double poiAngle = currentLocation.calculateYaw(poiLat, poiLon);

				// calculate richtungskoinzidenzwinkel of
				// each point in relation to where the device is looking at
				double diffHeading_rad = Math.atan2(
						Math.sin(poiAngle - currentYaw_rad),
						Math.cos(poiAngle - currentYaw_rad))
						+ Math.PI;

				// Range [-Pi,Pi]
				if (diffHeading_rad < -Math.PI) {
					diffHeading_rad = diffHeading_rad + 2 * Math.PI;
				} else if (diffHeading_rad > Math.PI) {
					diffHeading_rad = diffHeading_rad - 2 * Math.PI;
				}

				// Horizontal offset in pixels from screen centre, e.g. 0.2 rad at 1000 px/rad is
				// 200 px right of centre.
				int X = (int) Math.round(diffHeading_rad * pixelPerRadian)
						+ screenSize.x / 2;
				int Y = (int) Math
						.round((poiAngleZ + currentPitch_rad - pitch_offset_rad)
								* pixelPerRadian) + screenSize.y / 2;

				Point p = new Point(X, Y);
				p = rotateInScreenCenter(currentRoll_rad, p, screenSize);
				visualPoint.setPositionPointX(p.x);
				visualPoint.setPositionPointY(p.y);

				// is point inside screen bounds?
				boolean insideCameraAreaX = false;
				// Bounds include the far edges, so a point exactly at width or height still counts
				// as on screen.
				if (p.x >= 0 && p.x <= screenSize.x) {
					insideCameraAreaX = true;
				}
				boolean insideCameraAreaY = false;
				if (p.y >= 0 && p.y <= screenSize.y) {
					insideCameraAreaY = true;
				}
				if (insideCameraAreaX && insideCameraAreaY) {
					visualPoint.setIsInCameraSector(true);
					nofPoisInCameraSector++;
				} else {
					visualPoint.setIsInCameraSector(false);
				}
			}

		}
		if (debugOutput){
			FenraviaLog.i("%d of %d visible points in current Theme are in camera sector", nofPoisInCameraSector, nofPois);
		}
		// Redraws the overlay once after all points are updated instead of per point.
		cameraOverlay.invalidate();
	}

	/**
	 * rotates p around center of target
	 * 
	 * @param roll_rad
	 *            : in radian
	 * @param p
	 *            : point
	 * @param screenCenter
	 *            : size of target, the rotation is around its center
	 * 
	 * @return rotated point, radian = 0 means no change
	 */
	private Point rotateInScreenCenter(float roll_rad, Point p,
			Point screenCenter) {
		Matrix matrix = new Matrix();
		float roll_deg = (float) radiansToDegree(roll_rad);
		// Rotates about half the screen size, i.e. the screen centre; the second argument is a
		// size, not a centre.
		matrix.setRotate(roll_deg, screenCenter.x / 2, screenCenter.y / 2);
		float[] pts = { p.x, p.y };
		matrix.mapPoints(pts);
		Point result = new Point();
		result.x = Math.round(pts[0]);
		result.y = Math.round(pts[1]);
		return result;
	}

	/**
	 * Round a float inputnumber, that it is in the range -180.0f to 180.0f
	 */
	protected float roundIn360Circle(float input) {
		if (input > 180.0f) {
			input = input - 360.0f;
		}
		return (input < -180.0f) ? (input + 360.0f) : input;
	}

	/**
	 * Round a float inputnumber, that it is in the range -Pi to Pi
	 */
	protected float roundIn2PiCircle(float input) {
		// Only one 2π correction is applied, so inputs must lie within [-3π, 3π] to land in [-π,
		// π].
		if (input > Math.PI) {
			input = (float) (input - 2f*Math.PI); 
		}
		return (input < -Math.PI) ? (float)(input + 2*Math.PI) : input;
	}

	/**
	 * return smallest angle (negative or positive) between rad1 and rad2
	 * 
	 * @param rad1
	 *            angle 1
	 * @param rad2
	 *            angle 2
	 * @return result: smallest angle from rad1 to rad2, signed by the cross
	 *         product of both direction vectors.
	 */
	private float deltaAngle(float rad1, float rad2) {
		// Angles become unit vectors (sin, cos) so the vector angle is always the short way round,
		// in [0, π].
		Vector2f sideViewN = new Vector2f((float) Math.sin(rad1),
				(float) Math.cos(rad1));
		Vector2f nVector2 = new Vector2f((float) Math.sin(rad2),
				(float) Math.cos(rad2));
		float result = sideViewN.angle(nVector2);
		// cross product, negative result flips the sign
		if ((sideViewN.x * nVector2.y - sideViewN.y * nVector2.x) < 0) {
			result = result * -1;
		}

		return result;
	}

	/**
	 * Convert the given angle in degree to radians.
	 * 
	 * @param degree
	 *            angle in degree
	 * @return angle in radians
	 */
	protected double degreesToRadians(double degree) {
		double result = (degree / (180D / Math.PI));
		return result;
	}

	/**
	 * Convert a radian number to degree
	 */
	protected double radiansToDegree(double radiansNumber) {
		return (radiansNumber * 180D / Math.PI);
	}

	/**
	 * get display size
	 * 
	 * @return size of screen, null if the width is 0
	 */
	private Point getScreenSize() {
		Point screenSize = AppContext.instance().getDisplaySize();
		// A zero width means the display size is not yet known, so callers must retry later.
		if (screenSize.x == 0) {
			FenraviaLog.e("screensize 0", "");
			return null;
		}
		return screenSize;
	}
}
