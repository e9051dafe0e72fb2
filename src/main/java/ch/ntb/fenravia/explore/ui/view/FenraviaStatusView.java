/*
 * Shows a collapsible banner that displays one status layout at a time, picked from the app state
 * by a prioritized chain of checks. Each FenraviaStatusView owns a FenraviaStatusHandlerMaster,
 * which it starts when attached or made visible and stops when detached or hidden. While started,
 * the master listens for app notifications. On each one it asks the checks configured for the
 * view's statusConfigId, lowest priority number first, for a layout name, and the first non-empty
 * name wins. A new name is inflated and handed back to the view, which swaps its content and
 * animates its height open; no name collapses it. Download progress notifications skip the chain
 * and only move a progress bar found in the current layout.
 */
package ch.ntb.fenravia.explore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.FenraviaNetworkStatus;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Height 1 is the collapsed marker. show tests for height <= 1, hide tests for height > 1, and
 * collapsing sets 1 rather than 0, so both checks keep working.
 */
public class FenraviaStatusView extends RelativeLayout {
	/**
	 * Resource id name looked up in each newly applied status layout to find its optional
	 * ProgressBar.
	 */
	protected static final String STATUS_PROGRESS_NAME = "statusViewProgress";
	/**
	 * Key into the master's shared handler map. While it is empty, isActiveStatusView is false and
	 * no lifecycle hook starts the handler.
	 */
	protected String _statusConfigId = "";
	/**
	 * Fraction of the display's smaller side used as the open height. The default of 0 leaves
	 * _initialHeight unchanged.
	 */
	protected double _smallerSideFactor = 0;
	/**
	 * Stays null in edit mode, which also makes isActiveStatusView false.
	 */
	protected FenraviaStatusHandlerMaster _statusHandler = null;
	/**
	 * Progress bar inside the current content, or null when that content has none. It is cleared
	 * on every content swap before the new lookup.
	 */
	protected ProgressBar _statusViewPogress = null;
	/**
	 * Target height for show and the open end of the expand animation. It is set by
	 * calculateInitialHeight and stays 0 when no factor is configured.
	 */
	protected int _initialHeight = 0;

	public FenraviaStatusView(Context context) {
		super(context);
		initStatusView(null);
	}

	public FenraviaStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStatusView(attrs);
	}

	public FenraviaStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initStatusView(attrs);
	}

	/**
	 * Starts collapsed, then recomputes the open height before the first evaluation, so an
	 * immediate show uses the current display size.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		hide(false, null);
		calculateInitialHeight();
		if (isActiveStatusView()) {
			_statusHandler.startStatusHandler(this);
			_statusHandler.processStatus();
		}
	}

	/**
	 * Stops the handler before collapsing, so notifications are unregistered and can no longer
	 * re-open the banner once it is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isActiveStatusView()) {
			_statusHandler.stopStatusHandler();
		}
		hide(false, null);
	}

	/**
	 * Any state other than VISIBLE stops the handler and collapses without animation. Becoming
	 * VISIBLE restarts it with a fresh context and evaluates at once, because events were not
	 * observed while it was stopped.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		String v = visibility == View.VISIBLE ? "VISIBLE" : ((visibility == View.GONE) ? "GONE" : "INVISIBLE");
		FenraviaLog.d("%s, %s", _statusConfigId, v);
		if (isActiveStatusView()) {
			if (visibility == View.VISIBLE) {
				calculateInitialHeight();
				_statusHandler.startStatusHandler(this);
				_statusHandler.processStatus();
			} else {
				_statusHandler.stopStatusHandler();
				hide(false, null);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * In the layout editor nothing is read or created, so the view stays inactive there. Otherwise
	 * it starts GONE and becomes visible only through show or the callbacks in processStatus.
	 */
	private void initStatusView(AttributeSet attrs) {
		if (!isInEditMode()) {
			applyAttributes(attrs);

			setWillNotDraw(false);
			_statusHandler = new FenraviaStatusHandlerMaster();
			setVisibility(View.GONE);
		}
	}

	/**
	 * Example: on a 1080x1920 display with factor 0.1, the smaller side 1080 gives 1080 * 0.1 +
	 * 0.5 = 108.5, which rounds to 109. Any error from the display lookup is logged and the
	 * previous height is kept.
	 */
	private void calculateInitialHeight() {
		try {
			if (_smallerSideFactor != 0) {
				Point displaySize = AppContext.instance().getDisplaySize();
				int smallerSide = Math.min(displaySize.x, displaySize.y);
				_initialHeight = (int) Math.round(smallerSide * _smallerSideFactor + 0.5);
			}
		} catch (Throwable tr) {
			FenraviaLog.w(tr, "");
		}
	}

	/**
	 * Reads statusConfigId through the view's styleable. smallerSideFactor is read through a
	 * one-element attribute array, so index 0 of the second TypedArray maps to that attribute,
	 * with 0 as its default. Both arrays are recycled in finally. Null attrs, as from the
	 * code-only constructor, leaves both fields at their defaults.
	 */
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			int count, i;
			int attrIndex;
			TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs,
					R.styleable.FenraviaStatusView);
			try {
				count = typedArray.getIndexCount();
				for (i = 0; i < count; i++) {
					attrIndex = typedArray.getIndex(i);
					if (attrIndex == R.styleable.FenraviaStatusView_statusConfigId) {
						_statusConfigId = typedArray.getString(R.styleable.FenraviaStatusView_statusConfigId);
					}
				}
			} finally {
				typedArray.recycle();
			}

			int[] attrsArray = new int[] { R.attr.smallerSideFactor, };

			typedArray = getContext().obtainStyledAttributes(attrs, attrsArray);
			try {
				if (typedArray != null) {
					_smallerSideFactor = typedArray.getFloat(0, 0);
				} else {
					count = typedArray.getIndexCount();
					for (i = 0; i < count; i++) {
						attrIndex = typedArray.getIndex(i);
						if (attrIndex == R.attr.smallerSideFactor) {
							_smallerSideFactor = typedArray.getFloat(R.attr.smallerSideFactor, 0f);
						}
					}
				}
			} finally {
				typedArray.recycle();
			}
		}
	}

	/**
	 * Active only with a handler and a non-empty config id. Every lifecycle hook checks this
	 * before touching the handler.
	 */
	protected Boolean isActiveStatusView() {
		return _statusHandler != null && _statusConfigId != null && !_statusConfigId.equals("");
	}

	/**
	 * Replaces any existing content with the given view, or leaves the container empty when it is
	 * null. The content's background moves to this container and is removed from the child, so the
	 * view whose height animates draws it. The callback runs synchronously at the end.
	 */
	protected void applyStatusContentView(View statusContentView, IEmptyCallback callback) {
		if (this.getChildCount() > 0) {
			this.removeAllViews();
		}
		_statusViewPogress = null;
		if (statusContentView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(statusContentView.getBackground());
				statusContentView.setBackground(null);
			} else {
				setBackgroundDrawable(statusContentView.getBackground());
				statusContentView.setBackgroundDrawable(null);
			}
			addView(statusContentView);
			// The id is resolved by name at runtime. If the inflated layout has no view with that
			// id, findViewById yields null and later progress updates are ignored.
			int viewId = AppContext.instance().getResourceProvider().getIdR(STATUS_PROGRESS_NAME);
			_statusViewPogress = (ProgressBar) findViewById(viewId);
		}
		if (callback != null) {
			callback.onDone();
		}
	}

	/**
	 * Posting to the main looper lets progress reported on any thread reach the bar. The float is
	 * truncated to int, so 43.0 becomes 43. The field is checked again inside the runnable because
	 * the content may be swapped before it runs.
	 */
	protected void applyStatusProgress(float progress) {
		if (_statusViewPogress != null) {
			Handler mainHandler = new Handler(getContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					if (_statusViewPogress != null) {
						try {
							_statusViewPogress.setProgress((int) progress);
						} catch (Throwable tr) {
							FenraviaLog.w("%s", tr.getMessage());
						}
					}
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	/**
	 * From hidden or collapsed, the animated path forces height 1, makes the view visible and
	 * grows it to _initialHeight over 500 ms, calling the callback at animation end. The
	 * non-animated path and the already-open case set the height directly and never call the
	 * callback.
	 */
	protected void show(Boolean animated, final IEmptyCallback callback) {
		if (getVisibility() != View.VISIBLE || getLayoutParams().height <= 1) {
			if (animated) {
				getLayoutParams().height = 1;
				setVisibility(View.VISIBLE);
				Animation a = new HeightAnimation(this, 1, _initialHeight);
				a.setDuration(500);
				a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (callback != null) {
							callback.onDone();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				startAnimation(a);
			} else {
				setVisibility(View.VISIBLE);
				getLayoutParams().height = _initialHeight;
				requestLayout();
			}
		} else {
			// Already open: re-applies _initialHeight, which picks up a value recalculated since
			// the last show.
			setVisibility(View.VISIBLE);
			getLayoutParams().height = _initialHeight;
			requestLayout();
		}

	}

	/**
	 * Acts only when the view is VISIBLE and taller than 1. Otherwise it returns without calling
	 * the callback. The animated path shrinks from the measured height to 1 and sets GONE only
	 * when the animation ends.
	 */
	protected void hide(Boolean animated, final IEmptyCallback callback) {
		if (getVisibility() == View.VISIBLE && getLayoutParams().height > 1) {
			if (animated) {
				Animation a = new HeightAnimation(this, getMeasuredHeight(), 1);
				a.setDuration(500);
				a.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(View.GONE);
						if (callback != null) {
							callback.onDone();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				startAnimation(a);
			} else {
				setVisibility(View.GONE);
				// Collapsing to 1 rather than 0 keeps the marker value that show checks.
				getLayoutParams().height = 1;
				requestLayout();
			}
		}
	}

	// ============================================================
	// I E M P T Y C A L L B A C K
	// ============================================================
	public interface IEmptyCallback {
		/**
		 * Called once a content swap, or an animated show or hide, has finished.
		 */
		void onDone();
	}

	// ============================================================
	// H E I G H T A N I M A T I O N
	// ============================================================
	public static class HeightAnimation extends Animation {

		protected final View view;
		protected final int originalHeight;
		/**
		 * Signed distance to travel; it is negative when shrinking.
		 */
		protected float perValue;

		public HeightAnimation(View view, int fromHeight, int toHeight) {
			this.view = view;
			this.originalHeight = fromHeight;
			perValue = toHeight - fromHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Example: growing from 1 to 109 at interpolatedTime 0.5 gives 1 + 108 * 0.5 = 55.
			// Requesting layout each frame makes the parent re-measure at the new height.
			view.getLayoutParams().height = (int) (originalHeight + perValue * interpolatedTime);
			view.requestLayout();
		}

		/**
		 * Tells the animation framework that the view's bounds change while the animation runs.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	// ===============================================
	// M O T I O N S E N S O R S T A T U S H A N D L E R S L A V E
	// ===============================================
	public static class MotionSensorStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		/**
		 * Reports the no-motion-sensors layout when any of the magnetic field, gravity or
		 * accelerometer sensors is missing. The joined sensor names are only logged.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;
			Boolean show = false;
			String textToShow = "";
			AppState appState = AppContext.instance().getAppState();

			if (!appState.isMagneticFieldSensorAvailable()) {
				show = true;
				textToShow += "MagneticFieldSensor, ";
			}
			if (!appState.isGravitySensorAvailable()) {
				show = true;
				textToShow += "GravitySensor, ";
			}
			if (!appState.isAccelerometerSensorAvailable()) {
				show = true;
				textToShow += "AccelerometerSensor, ";
			}
			if (show) {
				statusLayoutName = NO_MOTIONS_SENSORS_LAYOUT_NAME;
				FenraviaLog.d("missing sensors: %s", textToShow);
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// A U D I O V O L U M E S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class AudioVolumeStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		/**
		 * Always returns null, so this check never ends the chain.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			return null;
		}
	}

	// ============================================================
	// N E T W O R K S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class NetworkStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		/**
		 * Picks the no-network layout only when neither the mobile nor the Wi-Fi connected flag is
		 * set.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;

			getFenraviaAppState().getNetworkStatus();
			if (!getFenraviaAppState().hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED)
					&& !getFenraviaAppState().hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED)) {
				statusLayoutName = NO_NETWORD_LAYOUT_NAME;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// T A K E P H O T O S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class TakePhotoStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;

			// Shows the capture layout for as long as the app state reports a photo save in
			// progress.
			if (getFenraviaAppState().isPhotoSaveProcessRunning()) {
				statusLayoutName = CAPTURE_IMAGE_IN_PROGRESS_LAYOUT_NAME;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// O U T O F M A R K E D S L O P E S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class OutOfMarkedSlopeStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;
			// Reports the layout whenever the out-of-marked-slope range flag is set, whatever the
			// explore mode.
			if (getFenraviaAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE)) {
				statusLayoutName = OUT_OF_MARKED_SLOPES_LAYOUT_NAME;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// O U T O F P A N O R A M A S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class OutOfPanoramaStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;
			// Needs both panorama mode and the out-of-panorama flag, so the flag alone in another
			// mode reports nothing.
			if (getFenraviaAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA
					&& getFenraviaAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_PANORAMA)) {
				statusLayoutName = OUT_OF_PANORAMA_LAYOUT_NAME;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// O U T O F E X P L O R E S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class OutOfExploreStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;
			// Needs both explore mode and the out-of-explore flag, so the flag alone in panorama
			// mode reports nothing.
			if (getFenraviaAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE
					&& getFenraviaAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE)) {
				statusLayoutName = OUT_OF_EXPLORE_LAYOUT_NAME;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// L O C A T I O N S E A R C H I N G S T A T U S H A N D L E R S
	// L A V E
	// ============================================================
	public static class LocationSearchingStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;

			AppState.GPSStatus status = getFenraviaAppState().getGpsStatus();
			// Only SEARCHING yields a layout; every other GPS status passes on to the next check.
			switch (status) {
			case SEARCHING:
				statusLayoutName = LOCATION_SEARCHING_LAYOUT_NAME;
				break;
			default:
				break;
			}
			return statusLayoutName;
		}
	}

	// ============================================================
	// L O C A T I O N W H E N I N U S E S T A T U S H A N D L E R S
	// L A V E
	// ============================================================
	public static class LocationWhenInUseStatusHandlerSlave extends LocationAlwaysStatusHandlerSlave {

		/**
		 * Delegates to LocationAlwaysStatusHandlerSlave, so both configuration names run the same
		 * service-off check but as separate instances. A configuration listing both keeps both in
		 * the chain, and the first in priority order answers.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			return super.executeStatusHandler(context);
		}
	}

	// ============================================================
	// L O C A T I O N A L W A Y S S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class LocationAlwaysStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;

			AppState.GPSStatus status = getFenraviaAppState().getGpsStatus();
			// NOTAVAILABLE and TURNEDOFF both map to the same service-off layout.
			switch (status) {
			case NOTAVAILABLE:
				statusLayoutName = LOCATION_SERVICE_OFF_LAYOUT_NAME;
				break;
			case TURNEDOFF:
				statusLayoutName = LOCATION_SERVICE_OFF_LAYOUT_NAME;
				break;
			default:
				break;
			}

			return statusLayoutName;
		}
	}

	// ============================================================
	// U P D A T E A V A I L A B L E S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class UpdateAvailableStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		/**
		 * While a download is STARTED or INPROGRESS, the update banner is suppressed. For FAILED,
		 * SUCCEEDED or UNDEFINED, the result depends on the context flag, which
		 * evaluateStatusLayoutName resets before each pass and DownloadStatusHandlerSlave updates
		 * if it ran earlier in the same pass. Any other status keeps the default of true.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;
			Boolean checkForUpdateNeeded = true;

			DataDownloader.DownloadStatus status;
			status = getFenraviaAppState().getDownloadStatus();
			switch (status) {
			case FAILED:
			case SUCCEEDED:
			case UNDEFINED:
				checkForUpdateNeeded = !context.isDownloadInProgress;
				break;
			case INPROGRESS:
			case STARTED:
				checkForUpdateNeeded = false;
				break;
			default:
				break;
			}

			if (getFenraviaAppState().isDataUpdateAvailable() && checkForUpdateNeeded == true) {
				statusLayoutName = UPDATE_AVAILABLE_LAYOUT_NAME;
			}

			return statusLayoutName;
		}
	}

	// ============================================================
	// D O W N L O A D S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static class DownloadStatusHandlerSlave extends FenraviaStatusHandlerSlave {

		/**
		 * Maps the download status to a layout and records in the shared context whether a
		 * download is running, so later checks in the same pass can read it. SUCCEEDED clears the
		 * flag and reports nothing, which lets lower-priority checks decide.
		 */
		@Override
		public String executeStatusHandler(FenraviaStatusHandlerContext context) {
			String statusLayoutName = null;

			DataDownloader.DownloadStatus status;
			status = getFenraviaAppState().getDownloadStatus();
			switch (status) {
			case SUCCEEDED:
				context.isDownloadInProgress = false;
				break;
			case UNDEFINED:
				context.isDownloadInProgress = false;
				statusLayoutName = DOWNLOAD_NEEDED_LAYOUT_NAME;
				break;
			case FAILED:
				// When the context flag is set, it is cleared and the failure layout is chosen.
				if (context.isDownloadInProgress) {
					context.isDownloadInProgress = false;
					statusLayoutName = DOWNLOAD_FAILED_LAYOUT_NAME;
				} else {
					// With the flag clear, repeated evaluations alternate on the layout currently
					// shown. No layout or the needed layout gives the failure layout, and the
					// failure layout gives the needed layout.
					if (DOWNLOAD_FAILED_LAYOUT_NAME.equalsIgnoreCase(context.currentStatusLayoutName)) {
						statusLayoutName = DOWNLOAD_NEEDED_LAYOUT_NAME;
					} else {
						statusLayoutName = DOWNLOAD_FAILED_LAYOUT_NAME;
					}
				}
				break;
			case INPROGRESS:
			case STARTED:
				context.isDownloadInProgress = true;
				statusLayoutName = DOWNLOAD_IN_PROGRESS_LAYOUT_NAME;
				break;
			default:
				break;
			}

			return statusLayoutName;
		}
	}

	// ============================================================
	// E N L U F S T A T U S H A N D L E R S L A V E
	// ============================================================
	public static abstract class FenraviaStatusHandlerSlave {
		/**
		 * Names of layout resources, resolved to ids by the resource provider when processStatus
		 * inflates them. They are compared case-insensitively against the current name.
		 */
		protected static final String DOWNLOAD_FAILED_LAYOUT_NAME = "enlufstatusview_downloadfailed";
		protected static final String DOWNLOAD_IN_PROGRESS_LAYOUT_NAME = "enlufstatusview_downloadinprogress";
		protected static final String DOWNLOAD_NEEDED_LAYOUT_NAME = "enlufstatusview_downloadneeded";
		protected static final String LOCATION_SEARCHING_LAYOUT_NAME = "enlufstatusview_locationsearching";
		protected static final String LOCATION_SERVICE_OFF_LAYOUT_NAME = "enlufstatusview_locationserviceoff";
		protected static final String NO_MOTIONS_SENSORS_LAYOUT_NAME = "enlufstatusview_nomotionsensors";
		protected static final String NO_NETWORD_LAYOUT_NAME = "enlufstatusview_nonetwork";
		protected static final String OUT_OF_EXPLORE_LAYOUT_NAME = "enlufstatusview_outofexplore";
		protected static final String OUT_OF_MARKED_SLOPES_LAYOUT_NAME = "enlufstatusview_outofmarkedslopes";
		protected static final String OUT_OF_PANORAMA_LAYOUT_NAME = "enlufstatusview_outofpanorama";
		protected static final String UPDATE_AVAILABLE_LAYOUT_NAME = "enlufstatusview_updateavailable";
		protected static final String CAPTURE_IMAGE_IN_PROGRESS_LAYOUT_NAME = "enlufstatusview_captureimageinprogress";

		/**
		 * Returns this check's layout name, or null or empty to let the next check in priority
		 * order run. The context object is shared by every check in one pass.
		 */
		public abstract String executeStatusHandler(FenraviaStatusHandlerContext context);

		/**
		 * Looked up on each call, so a check reads whichever AppState the app context holds at
		 * that moment.
		 */
		protected AppState getFenraviaAppState() {
			return AppContext.instance().getAppState();
		}
	}

	// ============================================================
	// E N L U F S T A T U S H A N D L E R M A S T E R
	// ============================================================
	public static class FenraviaStatusHandlerMaster implements Notifiable {
		/**
		 * Static, so the first master to start builds the map from the configuration and every
		 * status view then shares it. The configuration is not read again after that. Keys are
		 * status view idents; values are the checks in priority order.
		 */
		protected static Map<String, List<FenraviaStatusHandlerSlave>> _handlerMap = null;
		/**
		 * Recreated on each start and nulled on stop.
		 */
		private FenraviaStatusHandlerContext _context;
		private FenraviaStatusView _fenraviaStatusView;
		/**
		 * Name of the layout currently shown. An evaluation yielding the same name leaves the
		 * content untouched.
		 */
		private String _currentStatusLayoutName;

		/**
		 * Resets the context and the current layout, registers for notifications, and builds the
		 * shared handler map the first time. A null view stops the handler instead.
		 */
		public void startStatusHandler(FenraviaStatusView statusView) {
			_context = new FenraviaStatusHandlerContext();
			_currentStatusLayoutName = null;
			_fenraviaStatusView = statusView;
			if (_fenraviaStatusView != null) {
				registerNotifications();
				if (_handlerMap == null) {
					_handlerMap = new HashMap<String, List<FenraviaStatusHandlerSlave>>();

					Map<String, FenraviaStatusHandlerSlave> handlerInstances = new HashMap<String, FenraviaStatusHandlerSlave>();
					handlerInstances.put("Download Status", new DownloadStatusHandlerSlave());
					handlerInstances.put("Update Available", new UpdateAvailableStatusHandlerSlave());
					handlerInstances.put("Location Always", new LocationAlwaysStatusHandlerSlave());
					handlerInstances.put("Location When in Use", new LocationWhenInUseStatusHandlerSlave());
					handlerInstances.put("Location Searching", new LocationSearchingStatusHandlerSlave());
					handlerInstances.put("Out of Explore", new OutOfExploreStatusHandlerSlave());
					handlerInstances.put("Out of Panorama", new OutOfPanoramaStatusHandlerSlave());
					handlerInstances.put("Out of Marked Slope", new OutOfMarkedSlopeStatusHandlerSlave());
					handlerInstances.put("Take Photo", new TakePhotoStatusHandlerSlave());
					handlerInstances.put("Network", new NetworkStatusHandlerSlave());
					handlerInstances.put("Audio-Volume", new AudioVolumeStatusHandlerSlave());
					handlerInstances.put("Missing MotionSensor", new MotionSensorStatusHandlerSlave());

					List<IFenraviaConfiguration.IStatusViewDefinition> statusViewDefinitions = AppContext.instance()
							.getFenraviaConfiguration().getStatusViewDefinitions();

					Map sortedMap = new TreeMap();
					for (IFenraviaConfiguration.IStatusViewDefinition def : statusViewDefinitions) {
						String statusViewIdent = def.getStatusViewIdent();
						Map<Integer, String> prioDict = def.getStatusPriorityDict();

						// Keys are sorted ascending, so the smallest number has the highest
						// priority. Example: {2:"Network", 1:"Download Status", 3:"Network"}
						// yields the download check, then the network check. A name without an
						// instance is skipped, and a repeated instance is added only once.
						List<Integer> sortedPrios = new ArrayList<Integer>(prioDict.keySet());
						Collections.sort(sortedPrios);
						Iterator<Integer> it = sortedPrios.iterator();

						List<FenraviaStatusHandlerSlave> handlers = new LinkedList<FenraviaStatusHandlerSlave>();
						FenraviaStatusHandlerSlave handler;
						while (it.hasNext()) {
							int prio = it.next();
							String statusName = prioDict.get(prio);
							handler = handlerInstances.get(statusName);
							if (handler != null && !handlers.contains(handler)) {
								handlers.add(handler);
							}
						}
						// Definitions without an ident are dropped. A later definition with the
						// same ident replaces an earlier one.
						if (statusViewIdent != null) {
							_handlerMap.put(statusViewIdent, handlers);
						}
					}
				}
			} else {
				stopStatusHandler();
			}
		}

		/**
		 * After this, processStatus does nothing until the next start, because it first checks the
		 * view field.
		 */
		public void stopStatusHandler() {
			unregisterNotifications();
			_fenraviaStatusView = null;
			_context = null;
			_currentStatusLayoutName = null;
		}

		/**
		 * Makes the next processStatus re-apply and re-show content even if the chosen layout has
		 * not changed.
		 */
		public void resetStatusHandler() {
			_currentStatusLayoutName = null;
		}

		/**
		 * Only a changed name swaps content. The new view is applied and then animated open. If
		 * inflation fails, the name is still recorded and the banner collapses, so later passes
		 * with the same name leave it collapsed. No name at all clears the record and collapses.
		 * Exceptions are logged rather than passed back to the notifier.
		 */
		protected void processStatus() {
			View view = null;
			// The local copy guards entry and is used by the callbacks below, so they still work
			// after stopStatusHandler clears the field.
			final FenraviaStatusView fenraviaStatusView = _fenraviaStatusView;
			try {
				if (fenraviaStatusView != null) {
					String statusLayoutName = evaluateStatusLayoutName();
					if (statusLayoutName != null && !statusLayoutName.equals("")) {
						if (!statusLayoutName.equalsIgnoreCase(_currentStatusLayoutName)) {
							_currentStatusLayoutName = statusLayoutName;
							view = createView(_currentStatusLayoutName);
							if (view != null) {
								fenraviaStatusView.applyStatusContentView(view, new IEmptyCallback() {
									@Override
									public void onDone() {
										fenraviaStatusView.show(true, new IEmptyCallback() {
											@Override
											public void onDone() {
												// Reasserts visibility once the expand animation has
												// ended.
												fenraviaStatusView.setVisibility(View.VISIBLE);
											}
										});
									}
								});
							} else {
								fenraviaStatusView.applyStatusContentView(null, new IEmptyCallback() {
									@Override
									public void onDone() {
										fenraviaStatusView.hide(true, new IEmptyCallback() {
											@Override
											public void onDone() {
												fenraviaStatusView.setVisibility(View.GONE);
											}
										});
									}
								});
							}
						}
					} else {
						_currentStatusLayoutName = null;
						fenraviaStatusView.applyStatusContentView(null, new IEmptyCallback() {
							@Override
							public void onDone() {
								fenraviaStatusView.hide(true, new IEmptyCallback() {
									@Override
									public void onDone() {
										fenraviaStatusView.setVisibility(View.GONE);
									}
								});
							}
						});
					}
				}
			} catch (Throwable tr) {
				FenraviaLog.w(tr, "");
			}
		}

		/**
		 * Returns the first non-empty name from the configured checks, in priority order. It
		 * returns null when there is no config id, no checks for it, or no check reports. The
		 * context is prepared before the loop, so every check sees the layout currently shown and
		 * a cleared download flag.
		 */
		protected String evaluateStatusLayoutName() {
			FenraviaStatusHandlerSlave handler;
			String configId = _fenraviaStatusView != null ? _fenraviaStatusView._statusConfigId : null;
			if (configId != null && !configId.equals("")) {
				List<FenraviaStatusHandlerSlave> handlers = _handlerMap.get(configId);
				if (handlers != null) {
					_context.isDownloadInProgress = false;
					_context.currentStatusLayoutName = _currentStatusLayoutName;
					for (Iterator<FenraviaStatusHandlerSlave> iterator = handlers.iterator(); iterator.hasNext();) {
						handler = iterator.next();
						String statusLayoutName = handler.executeStatusHandler(_context);
						if (statusLayoutName != null && !statusLayoutName.equals("")) {
							return statusLayoutName;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Inflates with the status view as parent, for its layout parameters, but without
		 * attaching; applyStatusContentView adds the view afterwards. Any failure, including an
		 * unknown layout name, is logged and returns null.
		 */
		protected View createView(String statusLayoutName) {
			View view = null;
			try {
				LayoutInflater inflater = (LayoutInflater) _fenraviaStatusView.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(AppContext.instance().getResourceProvider()
						.getLayoutRecourceId(statusLayoutName), _fenraviaStatusView, false);
			} catch (Throwable tr) {
				FenraviaLog.w(tr, "");
			}
			return view;
		}

		// ============================================================
		// Interface Notifiable
		// ============================================================
		@Override
		public void notify(FenraviaNotification notify) {
			// When the info is NotificationArgs, its id replaces the notification id. Download
			// progress only updates the bar; every other registered event re-runs the full
			// evaluation.
			String notifyId = notify.getId();
			Object info = notify.getInfo();

			if (info instanceof NotificationArgs) {
				NotificationArgs args = (NotificationArgs) info;
				notifyId = args.getId();
			}

			try {
				if (notifyId.equals(DataDownloader.downloadProgressChangedEvent)) {
					handleDownloadProgressChangedEvent(notify);
				} else {
					handleStatusChangedEvent();
				}
			} catch (Throwable t) {
				FenraviaLog.e(t, "");
			}

		}

		// ============================================================
		// REGISTER NOTIFICATOIONS
		// ============================================================
		private void unregisterNotifications() {
			NotificationCenter.defaultCenter().removeObserver(this);
		}

		private void registerNotifications() {
			// Removing first keeps a repeated start from registering each observer twice.
			unregisterNotifications();
			NotificationCenter.defaultCenter().addObserver("isDataUpdateAvailableChangedEvent", this);
			NotificationCenter.defaultCenter().addObserver("downloadStatusChangedEvent", this);
			NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
			NotificationCenter.defaultCenter().addObserver(AppState.networkStatusChangedEvent, this);
			NotificationCenter.defaultCenter().addObserver("photoSaveProcessRunningStatusChangedEvent", this);
			NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
			NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);
			NotificationCenter.defaultCenter().addObserver("deviceMotionSensorAviabilityChangedEvent", this);
			NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadProgressChangedEvent, this);
		}

		// ============================================================
		// HANDLE NOTIFICATOIONS
		// ============================================================
		private void handleStatusChangedEvent() {
			processStatus();
		}

		private void handleDownloadProgressChangedEvent(FenraviaNotification notify) {
			// Info of any other type is ignored. Math.round turns 42.6 percent into 43.
			if (notify.getInfo() instanceof DataDownloader.DataDownloaderProgress) {
				DataDownloader.DataDownloaderProgress progress = (DataDownloader.DataDownloaderProgress) notify.getInfo();
				_fenraviaStatusView.applyStatusProgress(Math.round(progress.getPercent()));
			}
		}
	}

	// ============================================================
	// E N L U F S T A T U S H A N D L E R C O N T E X T
	// ============================================================
	public static class FenraviaStatusHandlerContext {
		/**
		 * Set to false before each pass and possibly updated by DownloadStatusHandlerSlave for the
		 * checks after it in the same pass.
		 */
		public Boolean isDownloadInProgress;
		/**
		 * Copy of the master's current layout name, taken when the pass starts.
		 */
		public String currentStatusLayoutName;
	}
}
