/*
 * Shows the live camera picture on a SurfaceView and runs it only while AppState allows: camera
 * permission granted and, unless the XML attributes allow it, not outside the explore range and
 * not in panorama mode. Surface callbacks start and stop the preview. While attached,
 * notifications for explore mode, range, camera id and permission changes re-check canRunPreview,
 * but only after the surface exists. The AppState flag cameraInPreview records whether a preview
 * is running and is what those handlers test. FenraviaCameraManager is started and stopped
 * together with the preview, and focus is either a continuous camera mode or a timer that calls
 * autoFocus.
 */
package ch.ntb.fenravia.explore.ui.view.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera preview implementation.
 */
public class FenraviaCameraPreview extends SurfaceView implements
		SurfaceHolder.Callback, Notifiable {

	/**
	 * The surface holder.
	 */
	private SurfaceHolder mHolder;
	/**
	 * The surface is already created.
	 */
	private boolean surfaceCreated = false;

	/**
	 * Should the preview being show in panoramamode.
	 */
	private boolean showPreviewInPanoramaMode;
	/**
	 * Should the preview being show everywhere.
	 */
	private boolean showPreviewOutOfExplore;
	/**
	 * Use a continous focusmode.
	 */
	private boolean continousFocusMode = true;

	/**
	 * Autofocus timer.
	 */
	private Timer manualAutofocusTimer;
	/**
	 * Intervall for autofocus. Only used if continousFocusMode is turned of.
	 */
	private int manualAutofocusIntervalTime = 6000;
	/**
	 * The camera.
	 */
	private Camera camera;
	/**
	 * {@link #sizeComparator} used to compare two camera size objects.
	 * 
	 */
	private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {

		@Override
		public int compare(final Camera.Size lhs, final Camera.Size rhs) {
			// Orders sizes by pixel area. Example: 1280x720 (921600) ranks above 1024x768
			// (786432); equal areas compare as 0.
			final long lhsArea = lhs.height * lhs.width;
			final long rhsArea = rhs.height * rhs.width;
			return (lhsArea > rhsArea) ? 1 : ((lhsArea < rhsArea) ? -1 : 0);
		}
	};

	/**
	 * Creates a new CameraPreview.
	 * 
	 * @param context
	 *            the application context
	 */
	public FenraviaCameraPreview(final Context context) {
		super(context);
		init();
	}

	/**
	 * Creates a new CameraPreview.
	 * 
	 * @param context
	 *            the application context
	 * @param attrs
	 *            {@link AttributeSet}
	 */
	public FenraviaCameraPreview(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
		init();
	}

	/**
	 * Creates a new CameraPreview.
	 * 
	 * @param context
	 *            the application context
	 * @param attrs
	 *            {@link AttributeSet}
	 * @param defStyle
	 *            the default style
	 */
	public FenraviaCameraPreview(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
		init();
	}

	/**
	 * Initialisation method.
	 */
	private void init() {
		FenraviaLog.i("init", "");
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * Should the camera preview run. Checks permissioan,explore range and
	 * explore mode.
	 * 
	 * @return if the camera preview could run
	 */
	private boolean canRunPreview() {
		// All three conditions must hold. Example: in panorama mode with showPreviewInPanoramaMode
		// false, this returns false even with camera permission. Both show flags default to false
		// unless set in XML.
		final AppState appState = AppContext.instance().getAppState();
		return (showPreviewOutOfExplore || !appState
				.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE))
				&& (showPreviewInPanoramaMode || appState
						.getCurrentExploreMode() != AppState.ExploreModeStatus.PANORAMA)
				&& appState
						.isPermissionFlagSet(AppState.FenraviaPermission.CAMERA);
	}

	/**
	 * Starts the camera preview.
	 */
	private void startPreview(final SurfaceHolder holder) {
		FenraviaLog.i("startPreview", "");
		final int currentCameraId = AppContext.instance().getAppState()
				.getCurrentCameraId();
		final FenraviaCameraManager cameraManager = AppContext.instance()
				.getCameraManager();
		// Preview size and focus mode are applied before setPreviewDisplay and startPreview. If no
		// camera is returned, those steps are skipped, but the camera manager is still started.
		camera = FenraviaCameraManager.getCameraInstance(currentCameraId);
		setBestPreviewSize();
		if (continousFocusMode) {
			setContiousFocusMode();
		} else {
			setManualFocusMode();
		}

		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				// The flag is set only after startPreview succeeds; on IOException it is cleared,
				// so later notifications may try again.
				AppContext.instance().getAppState().setCameraInPreview(true);
			} catch (IOException e) {
				FenraviaLog.d("%s%s", "Error setting camera preview: ",
						e.getMessage());
				AppContext.instance().getAppState().setCameraInPreview(false);
			}
		}
		cameraManager.start();
	}

	private void stopPreview() {
		FenraviaLog.i("stopPreview", "");
		// Cancelling the timer stops the manual autofocus task. The field is nulled so the next
		// startPreview creates a fresh Timer.
		if (manualAutofocusTimer != null) {
			manualAutofocusTimer.cancel();
			manualAutofocusTimer = null;
		}
		AppContext.instance().getAppState().setCameraInPreview(false);
		final FenraviaCameraManager cameraManager = AppContext.instance()
				.getCameraManager();
		cameraManager.stop();
	}

	/**
	 * Applies the autofocus mode.
	 */
	private void setManualFocusMode() {
		// A new Timer is created on each call, with a first run at delay 0 and then one every
		// manualAutofocusIntervalTime ms (6000 by default). The timer thread only posts work;
		// autoFocus itself runs on the UI thread of the current activity. A tick is dropped when
		// there is no activity or no running preview.
		manualAutofocusTimer = new Timer();
		manualAutofocusTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						if (camera != null
								&& AppContext.instance().getAppState()
										.isCameraInPreview()) {
							try {
								camera.autoFocus(null);
							} catch (final RuntimeException re) {
								FenraviaLog.e(re, "autofocus not possible!");
							}
						}
					}
				};

				final Activity currentActivity = AppContext.instance()
						.getCurrentActivity();
				if (currentActivity != null) {
					currentActivity.runOnUiThread(r);
				}
			}
		}, 0, manualAutofocusIntervalTime);
	}

	/**
	 * Sets the attributes of the camera preview.
	 * 
	 * @param attrs
	 *            {@link AttributeSet}
	 */
	private void applyAttributes(final AttributeSet attrs) {
		// Each flag is changed only when its attribute is present, with true as the fallback
		// value. Absent attributes keep the field defaults: false, false and continuous focus
		// true.
		if (attrs != null) {
			final TypedArray typedArray = getRootView().getContext()
					.obtainStyledAttributes(attrs, R.styleable.CameraPreview);
			try {
				final int count = typedArray.getIndexCount();
				for (int i = 0; i < count; ++i) {
					final int attr = typedArray.getIndex(i);
					if (attr == R.styleable.CameraPreview_showPreviewInPanoramaMode) {
						showPreviewInPanoramaMode = typedArray
								.getBoolean(
										R.styleable.CameraPreview_showPreviewInPanoramaMode,
										true);
					} else if (attr == R.styleable.CameraPreview_showPreviewOutOfExplore) {
						showPreviewOutOfExplore = typedArray
								.getBoolean(
										R.styleable.CameraPreview_showPreviewOutOfExplore,
										true);
					} else if (attr == R.styleable.CameraPreview_continousFocusMode) {
						continousFocusMode = typedArray
								.getBoolean(
										R.styleable.CameraPreview_continousFocusMode,
										true);
					}
				}
			} finally {
				typedArray.recycle();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		FenraviaLog.i("surfaceCreated", "");
		// surfaceCreated is set even when the preview may not run yet, so a later notification can
		// start it on this surface.
		if (canRunPreview()) {
			startPreview(holder);
		}
		surfaceCreated = true;
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		FenraviaLog.i("surfaceDestroyed", "");

		stopPreview();
		surfaceCreated = false;
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int w, final int h) {
		// Restarts the preview on the changed surface. An error from stopping is ignored, and a
		// start failure clears the cameraInPreview flag.
		FenraviaLog.i("surfaceChanged", "");

		if (camera == null) {
			// no camera opened
			return;
		}

		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			AppContext.instance().getAppState().setCameraInPreview(false);
			camera.stopPreview();
		} catch (final Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview again
		try {
			camera.setPreviewDisplay(mHolder);
			camera.startPreview();
			AppContext.instance().getAppState().setCameraInPreview(true);
		} catch (final Exception e) {
			FenraviaLog.d("Error starting camera preview: %s", e.getMessage());
			AppContext.instance().getAppState().setCameraInPreview(false);
		}
	}

	/**
	 * Applies the camera preview size.
	 */
	private void setBestPreviewSize() {
		if (camera == null) {
			return;
		}

		final Camera.Parameters parameters = camera.getParameters();
		// The display size serves as the target both for aspect ratio and as the upper bound in
		// getBestPreviewSize.
		final Point dipsplaySize = AppContext.instance().getDisplaySize();
		final int widthScreen = dipsplaySize.x;
		final int heightScreen = dipsplaySize.y;
		final List<Camera.Size> previewSizes = camera.getParameters()
				.getSupportedPreviewSizes();

		final Size size = getBestPreviewSize(previewSizes, widthScreen,
				heightScreen);

		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Applies the autofocus mode.
	 */
	private void setContiousFocusMode() {
		if (camera == null) {
			return;
		}

		final Camera.Parameters parameters = camera.getParameters();

		// Preference order: continuous picture, then continuous video, then plain auto. If none is
		// supported, the parameters are written back unchanged.
		final List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			FenraviaLog.i("set autoFocus to FOCUS_MODE_CONTINUOUS_PICTURE");
		} else if (focusModes
				.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			FenraviaLog.i("set autoFocus to FOCUS_MODE_CONTINUOUS_VIDEO");
		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			FenraviaLog.i("set autoFocus to FOCUS_MODE_AUTO");
		} else {
			FenraviaLog.i("Could not set autoFocus");
		}

		camera.setParameters(parameters);
	}

	/**
	 * Finds the best preview size.
	 * 
	 * @param previewSizes
	 *            a list of possible preview sizes
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @return the best previe size
	 */
	private Size getBestPreviewSize(final List<Size> previewSizes,
			final int width, final int height) {
		// Candidates must be within 0.1 of the target aspect and fit within width and height; the
		// largest by area wins. Example: 1920x1080 (aspect 1.778) accepts 1280x720 and 1920x1080,
		// rejects 640x480 (1.333), and picks 1920x1080. A portrait 1080x1920 (0.5625) matches no
		// landscape size, so the largest supported size is used instead. Collections.max throws
		// NoSuchElementException on an empty list.
		final double targetAspect = (double) width / height;
		final ArrayList<Size> matchedPreviewSizes = new ArrayList<Size>();
		for (final Size previewSize : previewSizes) {
			final double previewAspect = (double) previewSize.width
					/ previewSize.height;
			if (Math.abs(targetAspect - previewAspect) < .1
					&& previewSize.width <= width
					&& previewSize.height <= height) {
				matchedPreviewSizes.add(previewSize);
			}
		}

		Size bestPreviewSize;
		if (!matchedPreviewSizes.isEmpty()) {
			bestPreviewSize = Collections.max(matchedPreviewSizes,
					sizeComparator);
		} else {
			bestPreviewSize = Collections
					.max(previewSizes, sizeComparator);
		}

		return bestPreviewSize;
	}

	@Override
	public void notify(final FenraviaNotification notify) {
		// Notifications are ignored until a surface exists, because starting needs mHolder's
		// surface.
		if (surfaceCreated) {
			final String id = notify.getId();
			if (id.equals(AppState.exploreModeChangedEvent)
					|| id.equals(AppState.rangeChangedEvent)) {
				startOrStopCameraStateSensitive();
			} else if (notify.getId().equals(
					AppState.currentCameraIdChangedEvent)) {
				// On a camera id change, a running preview is stopped first. It is then started
				// again if allowed, so startPreview opens the newly selected camera.
				if (AppContext.instance().getAppState().isCameraInPreview()) {
					stopPreview();
				}
				if (canRunPreview()) {
					if (!AppContext.instance().getAppState().isCameraInPreview()) {
						startPreview(mHolder);
					}
				}
			} else if (notify.getId().equals(
					"permissionChangedEvent")) {
				startOrStopCameraStateSensitive();
			}
		}
	}

	/**
	 * Starts or stops the camera preview depending on permission, explore mode
	 * and explore range.
	 */
	private void startOrStopCameraStateSensitive() {
		// Acts only on a real change: it starts when allowed and not running, and stops when
		// disallowed and running. This avoids a second start or stop.
		if (canRunPreview()) {
			if (!AppContext.instance().getAppState().isCameraInPreview()) {
				startPreview(mHolder);
			}
		} else {
			if (AppContext.instance().getAppState().isCameraInPreview()) {
				stopPreview();
			}
		}
	}

	/**
	 * Unregister notifications.
	 */
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * Register notifications.
	 */
	private void registerNotifications() {
		// Removing this observer first means repeated attaches start from no registrations before
		// the four events are added.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				AppState.exploreModeChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(
				AppState.rangeChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(
				AppState.currentCameraIdChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(
				"permissionChangedEvent", this);
	}
}
