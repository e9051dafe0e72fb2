/*
 * Keeps AppContext's current route list and selected route in step with the chosen route source,
 * the current point of interest and data loads. startRoutesManager subscribes to five
 * NotificationCenter events and computes routes once; four of those events rerun updateRoutes.
 * updateRoutes asks the routing strategy for category routes starting at either the selected
 * source or the user's nearest map point, then keeps one route per configured category in
 * configuration order. calculateAndActivateNavigationRouteForTourTip replaces both values with a
 * single tour route, and stopRoutesManager unsubscribes and clears them.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.IRoutingStrategy;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.contracts.IRoutesManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The default routes manager updates the list of routes when the current
 * point of interest, the selected route source or the data changes.
 * 
 */
public class DefaultRoutesManager implements IRoutesManager, Notifiable {

	public DefaultRoutesManager() {
	}

	@Override
	public void startRoutesManager() {
		registerNotifications();
		updateRoutes();
	}

	@Override
	public void stopRoutesManager() {
		unregisterNotifications();
		AppContext.instance().setCurrentRoute(null);
		AppContext.instance().setCurrentRoutes(null);
	}

	/**
	 * Routes stay null, which ends in an empty list and a null current route, when a source is set
	 * but neither map POI is found, when the user's location is unknown, or when the user is out
	 * of the explore area or off the marked slope. If only one of the two map POIs is found, the
	 * strategy is still called with the other as null.
	 */
	private void updateRoutes() {

		final AppContext appContext = AppContext.instance();
		final IResourceProvider rp = appContext.getResourceProvider();

		final String previousSelectedRouteCategory = appContext
				.getPreviousSelectedRouteCategory();
		final PointOfInterest sourcePoi = appContext.getSelectedRouteSource();
		final PointOfInterest targetPoi = appContext
				.getCurrentPointOfInterest();
		final MapPointPoi targetMapPoi = appContext.getMapPointPoi(targetPoi);

		Iterable<NavigationRoute> routes = null;
		if (sourcePoi != null) {
			final MapPointPoi sourceMapPoi = appContext
					.getMapPointPoi(sourcePoi);
			if (sourceMapPoi != null || targetMapPoi != null)
				routes = appContext.getRoutingStrategy()
						.findCategoryRoutesToTarget(targetMapPoi, sourceMapPoi,
								rp);
		} else {
			MapPointEvaluated myEvalPoint = appContext
					.getCurrentUserLocationInformation();
			MapPoint currentUserMapPoint = (myEvalPoint != null) ? myEvalPoint
					.getClosestPoint() : null;
			if (currentUserMapPoint != null) {
				if (appContext
						.getAppState()
						.areAnyRangeFlagsSet(
								EnumSet.of(AppState.FenraviaRange.OUT_OF_EXPLORE,
										AppState.FenraviaRange.OUT_OF_MARKED_SLOPE))) {
					// Out of range the range state is only dumped for debugging, so the current
					// routes are cleared.
					appContext.getAppState().debugDumpRangeInformation();
				} else {
					routes = appContext.getRoutingStrategy()
							.findCategoryRoutesToTarget(targetMapPoi,
									currentUserMapPoint, rp);
				}
			}
		}

		// order routes according to configuration
		NavigationRoute highestRoute = null;
		NavigationRoute selectedRoute = null;
		List<NavigationRoute> orderedRoutes = new ArrayList<NavigationRoute>();
		final List<String> categories = appContext.getFenraviaConfiguration()
				.getOrderedTrackCategoryNames();
		// For each configured category, takes the first route whose highest category matches and
		// skips the rest; unconfigured categories are dropped. E.g. categories [A, B, C] and
		// routes B1, A1, B2 give [A1, B1], highestRoute A1, and selectedRoute B1 if B was chosen
		// before.
		for (String category : categories) {
			boolean categoryExists = false;
			if (routes != null) {
				for (NavigationRoute route : routes) {
					if (route.getHighestCategory().equals(category)) {
						categoryExists = true;
						orderedRoutes.add(route);
						if (highestRoute == null) {
							highestRoute = route;
						}
						if (previousSelectedRouteCategory != null
								&& route.getHighestCategory().equals(
										previousSelectedRouteCategory)) {
							selectedRoute = route;
						}
						break;
					}
				}
			}
		}
		AppContext.instance().setCurrentRoutes(orderedRoutes);

		// Falls back to the first ordered route so a choice survives only while its category still
		// has a route; with no routes both values are null or empty.
		AppContext.instance().setCurrentRoute(
				selectedRoute != null ? selectedRoute : highestRoute);
	}

	@Override
	public boolean calculateAndActivateNavigationRouteForTourTip(
			TourTip tourTip) {

        final AppContext appContext = AppContext.instance();
		final IResourceProvider rp = appContext.getResourceProvider();
		final IRoutingStrategy routing = appContext.getRoutingStrategy();

        // With a null tourTip the route stays null, so the lists are cleared and false is
        // returned.
        NavigationRoute route = null;
		if (tourTip != null) {
			MapPointEvaluated myEvalPoint = appContext
					.getCurrentUserLocationInformation();
			MapPoint currentUserMapPoint = (myEvalPoint != null) ? myEvalPoint
					.getClosestPoint() : null;
			if (currentUserMapPoint == null) {
				FenraviaLog.d("The user is not in the fenravia map area.");
				// Leaves the current routes untouched, unlike the null tourTip case.
				return false;
			}

			long t0 = System.currentTimeMillis();

			route = routing.findMultiTargetRouteAroundTour(tourTip,
					currentUserMapPoint, rp);

			long t1 = System.currentTimeMillis();
			int diff = (int) (t1 - t0);
			FenraviaLog.e("time to calculate route v2: %d [ms]", diff);
		}

		List<NavigationRoute> currentRoutes = new ArrayList<NavigationRoute>();
		if (route != null)
			currentRoutes.add(route);

		// The list holds the single tour route, or is empty when the strategy found none.
		appContext.setCurrentRoutes(currentRoutes);
		appContext.setCurrentRoute(route);

		return (route != null);
	}

	@Override
	public void notify(FenraviaNotification notify) {
		try {
			String notifyId = notify.getId();
			Object info = notify.getInfo();

			// When the payload is NotificationArgs, its id replaces the notification id for the
			// first two checks; the data provider checks still read the notification's own id.
			if (info instanceof NotificationArgs) {
				NotificationArgs args = (NotificationArgs) info;
				notifyId = args.getId();
				args.getArg();
			}

			if (notifyId.equals("currentPointOfInterestChangedEvent")) {
				updateRoutes();
			} else if (notifyId
					.equals("selectedRouteSourceChangedEvent")) {
				updateRoutes();
			}
			else if (notify.getId().equals("dataApiProviderFailedEvent")) {

				FenraviaLog.d("%s", "DefaultRoutesManager.notify(IDataApiProvider.dataApiProviderFailedEvent)");
                updateRoutes();
            }
			else if (notify.getId().equals("dataApiProviderSucceededEvent")) {

                FenraviaLog.d("%s", "DefaultRoutesManager.notify(IDataApiProvider.dataApiProviderSucceededEvent)");
                updateRoutes();
            }
			else if (notify.getId().equals("dataApiProviderUpToDateEvent")) {

                // An up-to-date signal only logs; routes are not recomputed.
                FenraviaLog.d("%s", "DefaultRoutesManager.notify(IDataApiProvider.dataApiProviderUpToDateEvent)");
            }

        } catch (Throwable t) {
			FenraviaLog.e(t, "");
		}

	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing this observer first clears earlier registrations before the five subscriptions
		// are added.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentPointOfInterestChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"selectedRouteSourceChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"dataApiProviderFailedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"dataApiProviderSucceededEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"dataApiProviderUpToDateEvent", this);
	}
}
