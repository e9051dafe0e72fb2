package ch.ntb.fenravia.explore.context;

import android.app.Service;
import android.graphics.drawable.Drawable;
import android.location.Location;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.DistanceAndTimeToTarget;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.NavigationStack;
import ch.ntb.fenravia.base.navigation.NavigationStepDetail;
import ch.ntb.fenravia.base.navigation.step.INavigationStep;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.ui.NavigationActivity;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Guides the user along the current route of AppContext while it runs. NavigationServiceAndroid
 * starts it; stopService ends it. With every new GPS fix it moves on through the steps of the
 * route's navigation stack and past the tour POIs of its decoration stack that the user has
 * reached, builds the route anew from the user's position when the user has left it, and posts
 * "navigationChangedEvent" with a NavigationInformationHolder for the screen. When the user reaches
 * the end of the last step, the navigation is finished and the service stops.
 *
 * While it runs, the decorating property navigationServiceRunningPropertyName is true, which
 * makes AppContext.isNavigationActive true, so AppMaster leaves GPS running across activities.
 */
public class NavigationService implements Notifiable {

	public static final String navigationChangedEvent = "navigationChangedEvent";
	public static final String navigationServiceRunningPropertyName = "navigationServiceRunningPropertyName";
	/**
	 * Set to true when the navigation finishes while no NavigationActivity is on screen (e.g. the
	 * screen is locked); the NavigationActivity then closes itself on its next resume.
	 */
	public static final String stoppedNavigationServiceDecoratingPropertyName = "stoppedNavigationServiceDecoratingPropertyName";

	private boolean isRunning = false;
	private Service androidService;

	public NavigationService() {

	}

	/**
	 * Starts following the user's location; called by NavigationServiceAndroid, which stopService
	 * stops again. A known fix is evaluated at once, so the screen is filled before the next fix.
	 */
	void startService(Service androidService) {
		// Stored before the running check, so stopService stops the most recently started Android
		// service.
		this.androidService = androidService;
		if (isRunning) {
			return;
		}
		isRunning = true;
		FenraviaLog.i("start navigation", "");

		AppContext appContext = AppContext.instance();
		// Cleared at start, so a finish from an earlier navigation does not close the new screen.
		AppContext.setDecoratingProperty(appContext, stoppedNavigationServiceDecoratingPropertyName, false);
		AppContext.setDecoratingProperty(appContext, navigationServiceRunningPropertyName, true);

		// Added only on the first start; the running check keeps repeated starts from registering
		// again.
		NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("lostGpsSignalEvent", this);

		// Null before the first fix. Guidance then starts with the next posted fix.
		Location location = appContext.getLocationListener().getCurrentBestLocation();
		if (location != null) {
			evaluateLocation(location);
		}
	}

	/**
	 * Stops following the user's location and stops the Android service that runs this one. The
	 * GPS is then handed back to AppMaster, which sets it up for the current activity.
	 */
	public void stopService() {
		// Repeated calls do nothing, so the Android service is stopped at most once per start.
		if (!isRunning) {
			return;
		}
		isRunning = false;
		FenraviaLog.i("stop navigation", "");

		// Removes this observer from both events.
		NotificationCenter.defaultCenter().removeObserver(this);

		AppContext appContext = AppContext.instance();
		// Cleared before AppMaster reacts, so AppMaster sees navigation as inactive when it sets
		// up GPS for the activity.
		AppContext.setDecoratingProperty(appContext, navigationServiceRunningPropertyName, false);
		appContext.getAppMaster().onGPSStatusChanged();

		// The field is cleared before stopSelf, so a later stop finds no service to stop again.
		Service service = androidService;
		androidService = null;
		if (service != null) {
			service.stopSelf();
		}
	}

	@Override
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals("currentGpsLocationChangedEvent")) {
			// The info of this event is the Location posted by MLocationListener.
			evaluateLocation((Location) notify.getInfo());
		} else if (notify.getId().equals("lostGpsSignalEvent")) {
			FenraviaLog.i("lostGpsEvent", "");
		}
	}

	/**
	 * Moves on to the step the user is closest to and past the tour POIs reached, checks for
	 * leaving the route and for reaching the target, and posts the new navigation information.
	 */
	private void evaluateLocation(Location location) {
		AppContext appContext = AppContext.instance();
		NavigationRoute route = appContext.getCurrentRoute();
		if (route == null) {
			return;
		}
		NavigationStack stack = route.get_navigationStack();
		GeoLocation geoLocation = GeoLocation.convertToGeoLocation(location);

		// Passing pops steps off the route's own stack, so passed steps are gone for the rest of
		// the route.
		INavigationStep step = passSteps(stack, geoLocation);
		if (step == null) {
			// a route without steps, e.g. after a recalculation that found no route
			return;
		}

		// A tour's POIs are the steps of the decoration stack, in tour order; a recalculation
		// routes to those still on it. The top one is passed when the user has reached its POI.
		// The last one is the target, where the navigation ends by the route's last step.
		NavigationStack decorations = route.getDecorationStack();
		INavigationStep poi = decorations.topNavigationStep();
		// The last POI is never popped, since nextAfterTop is null for it. Example: with a speech
		// distance minimum of 20 m, a user 15 m from the top POI passes it.
		while (poi != null && decorations.nextAfterTopNavigationStep() != null
				&& poi.calculateClosestDistanceToLocation(geoLocation) <= poi.getSpeechDistanceMin()) {
			decorations.popNavigationStep();
			poi = decorations.topNavigationStep();
		}

		AppState appState = appContext.getAppState();
		// Steps that need no check never put the user out of route.
		if (step.needsOutOfRouteCheck()
				&& step.calculateClosestDistanceToLocation(geoLocation) > appContext
						.getFenraviaConfiguration().getOutOfRouteDistance()) {
			// Set before recalculating; it stays set when no new route is found.
			appState.setRangeFlag(AppState.FenraviaRange.OUT_OF_ROUTE);
			if (recalculateRoute(route, geoLocation)) {
				appState.clearRangeFlag(AppState.FenraviaRange.OUT_OF_ROUTE);
			}
			// Read again, since a recalculation may have changed the stack.
			stack = route.get_navigationStack();
			step = passSteps(stack, geoLocation);
			if (step == null) {
				return;
			}
		} else {
			// Back within the distance, so the flag is cleared.
			appState.clearRangeFlag(AppState.FenraviaRange.OUT_OF_ROUTE);
		}

		DistanceAndTimeToTarget toEndOfStep = step.calculateDistanceAndTimeToEndFromLocation(geoLocation);
		// Without end data the distance shows as 0, but then the target is never treated as
		// reached.
		double distanceToNextChange = toEndOfStep != null ? toEndOfStep.getDistanceToTarget() : 0.0;
		DistanceAndTimeToTarget toTarget = route.calculateDistanceAndTimeToTargetFromLocation(geoLocation);

		// Posted before a possible finish, so the screen gets the final state before the service
		// stops.
		NotificationCenter.defaultCenter().postNotification(this, navigationChangedEvent,
				createNavigationInformation(step, distanceToNextChange, toTarget));

		// The target counts as reached once the end of the last step is within the minimum speech
		// distance for pois.
		if (stack.isLastNavigationStep(step) && toEndOfStep != null
				&& distanceToNextChange <= appContext.getFenraviaConfiguration().getMinimumSpeechDistancePoi()) {
			finishNavigation();
		}
	}

	/**
	 * The next step takes over as soon as the user is at least as close to it as to the current
	 * one. The first step describes the start position and shares its edge with the second one,
	 * so it is passed at once.
	 *
	 * @return the current step, or null if the stack is empty
	 */
	private INavigationStep passSteps(NavigationStack stack, GeoLocation geoLocation) {
		INavigationStep step = stack.topNavigationStep();
		INavigationStep nextStep = stack.nextAfterTopNavigationStep();
		// A tie moves on to the next step: the first step's shared edge gives equal distances, so
		// it is passed at once.
		while (nextStep != null
				&& nextStep.calculateClosestDistanceToLocation(geoLocation)
				<= step.calculateClosestDistanceToLocation(geoLocation)) {
			// Popped for good, so a user who turns back does not return to an earlier step until a
			// recalculation.
			stack.popNavigationStep();
			step = nextStep;
			nextStep = stack.nextAfterTopNavigationStep();
		}
		return step;
	}

	/**
	 * Builds the route anew from the point of the map that is closest to the user, but only when
	 * the user is near a way of the map (within the out-of-route distance), i.e. has taken another
	 * way. Further off the map the route is kept and the user stays out of route.
	 *
	 * @return true if a new route was found
	 */
	private boolean recalculateRoute(NavigationRoute route, GeoLocation geoLocation) {
		AppContext appContext = AppContext.instance();
		MapPointEvaluated evaluatedLocation = appContext.getRoutingStrategy()
				.evalPointOnMapAdvanced(geoLocation);
		// The map point must lie within the same out-of-route distance. With 30 m, a user 50 m off
		// any way keeps the old route.
		if (evaluatedLocation == null || !evaluatedLocation.isValid()
				|| evaluatedLocation.getDistanceFromOriginToCalculated() > appContext
						.getFenraviaConfiguration().getOutOfRouteDistance()) {
			return false;
		}
		FenraviaLog.i("recalculateRoute", "");
		// Without a new route the route is left empty and the guidance ends.
		boolean found = route.recalculateWithSourceLocation(evaluatedLocation.getClosestPoint());
		if (!found) {
			FenraviaLog.w("recalculateRoute found no route", "");
		}
		return found;
	}

	/**
	 * The user has reached the target. If the navigation screen is not showing, it is told to
	 * close when it comes back.
	 */
	private void finishNavigation() {
		FenraviaLog.i("navigation target reached", "");
		// Checked before stopService, while the current activity is still known.
		if (!(AppContext.instance().getCurrentActivity() instanceof NavigationActivity)) {
			AppContext.setDecoratingProperty(AppContext.instance(),
					stoppedNavigationServiceDecoratingPropertyName, true);
		}
		stopService();
	}

	private NavigationInformationHolder createNavigationInformation(INavigationStep step,
			double distanceToNextChange, DistanceAndTimeToTarget toTarget) {
		IResourceProvider rp = AppContext.instance().getResourceProvider();
		Drawable icon = null;
		NavigationStepDetail detail = step.getNavDetail();
		if (detail != null && detail.getIconResourceName() != null
				&& !detail.getIconResourceName().equals("")) {
			// Null as the fallback, so a missing drawable leaves the icon null.
			icon = rp.getDrawableR(detail.getIconResourceName(), null);
		}

		// The formats use the default locale for separators. HALF_UP examples: 1234.5 m gives
		// "1,235 m" (US); 450 s gives 7.5, shown as "8 min".
		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(0);
		fmt.setRoundingMode(RoundingMode.HALF_UP);
		NumberFormat fmtKm = NumberFormat.getNumberInstance();
		fmtKm.setMinimumFractionDigits(1);
		fmtKm.setMaximumFractionDigits(1);
		fmtKm.setRoundingMode(RoundingMode.HALF_UP);

		String distanceToNextChangeText = fmt.format(distanceToNextChange) + " m";
		// Always one decimal place: 500 m gives "0.5 km" and 2345 m gives "2.3 km".
		String distanceText = fmtKm.format(toTarget.getDistanceToTarget() / 1000.0) + " km";
		// the time is in seconds, shown in minutes like the route duration elsewhere
		String durationText = fmt.format(toTarget.getTimeToTarget() / 60.0) + " min";

		return new NavigationInformationHolder(icon, distanceToNextChangeText, distanceText, durationText);
	}

	/**
	 * What the navigation screen shows: the icon of the next change of direction, the distance to
	 * it, and the distance and time left to the target.
	 */
	public static class NavigationInformationHolder {

		private final Drawable nextChangeIcon;
		private final String distanceToNextChangeText;
		private final String distanceText;
		private final String durationText;

		public NavigationInformationHolder(Drawable nextChangeIcon, String distanceToNextChangeText,
				String distanceText, String durationText) {
			this.nextChangeIcon = nextChangeIcon;
			this.distanceToNextChangeText = distanceToNextChangeText;
			this.distanceText = distanceText;
			this.durationText = durationText;
		}

		/**
		 * @return the icon of the next change of direction, or null if the step has none
		 */
		public Drawable getNextChangeIcon() {
			return nextChangeIcon;
		}

		public String getDistanceToNextChangeText() {
			return distanceToNextChangeText;
		}

		public String getDistanceText() {
			return distanceText;
		}

		public String getDurationText() {
			return durationText;
		}
	}
}
