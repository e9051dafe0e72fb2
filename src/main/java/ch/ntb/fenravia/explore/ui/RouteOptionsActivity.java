/*
 * An activity that shows a MapView for choosing a route, keeps it fitted to the bounding box of
 * the current routes plus a context overlay, and recenters it on the current point of interest
 * when notified. onCreate inflates the layout by resource name, finds the map and overlay, and
 * installs a layout listener that refits the box and reserves space for the overlay. onResume
 * registers for point-of-interest and route change events, turns source selection off and may fall
 * back to a configured default source. onPause unregisters. Two nested commands give the source
 * and target selectors their labels and actions, and call fireChanged when observed events arrive
 * so whatever displays them can refresh.
 */
package ch.ntb.fenravia.explore.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.map.MapView;
import ch.ntb.fenravia.explore.ui.map.MapViewRouteContextOverlay;

import java.util.List;

public class RouteOptionsActivity extends BaseActivity implements Notifiable {

	public static final String MAP_VIEW = "mapView1";

	public static final String isSourceSelectionActiveKey = "isSourceSelectionActiveKey";

	protected static final String ROUTE_OPTIONS_ACTIVITY = "route_options_activity";

	/**
	 * True until the first layout pass after the map has finished drawing, which triggers a
	 * one-time fit to the routes.
	 */
	private boolean first = true;

	private MapView mapView;

	private MapViewRouteContextOverlay routeContextOverlay;
	
	/**
	 * Limits recentering on non-point-of-interest notifications to three times: values 0, 1 and 2
	 * pass the <= 2 check.
	 */
	int centerCount = 0;
	
	protected void initLayout() {
		int id = this.getResourceProvider().getLayoutRecourceId(ROUTE_OPTIONS_ACTIVITY);
		this.setContentView(id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		
		initLayout();

		int id = this.getResourceProvider().getIdR(MAP_VIEW);
		mapView = ((MapView) findViewById(id));
		// The listener reads routeContextOverlay, which is assigned later in onCreate; layout
		// passes run after onCreate returns, so it is set by then.
		mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			public void onLayoutChange(View v, int left, int top,
					int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {

				RectF boundingBox = null;
				
				// Check whether the mapView was resized. 
				if ((left != oldLeft) || (top != oldTop) || (right != oldRight) || (bottom != oldBottom)){
					// Refits whenever any edge of the map moved, such as after a resize or
					// rotation.
					boundingBox = zoomMapViewToRoutesBoundingBox();
				}

				// Once the mapView has been drawn, calculate the bounding box the first time.
				if(mapView.getOnDrawDone()) {
					// Fits once after the first draw even if the bounds didn't change.
					if(first) {
						first = false;
						boundingBox = zoomMapViewToRoutesBoundingBox();
					}
				}

				if (boundingBox != null) {
					mapView.setBox(boundingBox);
				}
				/* 
				 * reserve space for the route context overlay
				 */
				mapView.setAdditionalDisplayWidth(routeContextOverlay.getOverlayWidth()/2);
				mapView.setAdditionalDisplayHeight(routeContextOverlay.getOverlayHeight());
			}});
		
		routeContextOverlay = (MapViewRouteContextOverlay) findViewById(AppContext.instance().getResourceProvider().getIdR("RouteOptionsContextOverlay"));

		// Centers on the current point of interest without changing the zoom, and only if one
		// exists.
		if(AppContext.instance().getCurrentPointOfInterest() != null) {
			mapView.centerMapToPointOfInterestWithoutZoom(AppContext.instance().getCurrentPointOfInterest());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNotifications();

		AppContext context = AppContext.instance();

		// Every resume starts with source selection switched off.
		AppContext.setDecoratingProperty(context, isSourceSelectionActiveKey, false);
		
		MapPoint currentUserLocation = context.getCurrentUserLocation();
		
		int defaultSourcePoiId = context.getFenraviaConfiguration().getDefaultSourcePoiId();
		PointOfInterest defaultSourcePoi = null;
		
		// A negative configured id means no default source is looked up.
		if(defaultSourcePoiId >= 0){
			defaultSourcePoi = context.getCurrentCustomer().getModel().getPointOfInterest(defaultSourcePoiId);
		}

		boolean validUserLocationInformation = false;
		MapPointEvaluated l = context.getCurrentUserLocationInformation();
		if (l != null) {
			validUserLocationInformation = l.isValid();
		}
		
		
		// The default point of interest becomes the route source only when there is no user
		// location or its evaluated information isn't valid. A known location with null evaluation
		// info counts as invalid, so the default is applied.
		if(defaultSourcePoi != null &&  (currentUserLocation == null || validUserLocationInformation == false)){
			AppContext.instance().setSelectedRouteSource(defaultSourcePoi);
		}

		// Requests a fresh user location after the source decision.
		AppContext.instance().updateCurrentUserLocation();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNotifications();
		AppContext.setDecoratingProperty(AppContext.instance(), isSourceSelectionActiveKey, false);
	}

	/**
	 * Returns null when there are no routes, so callers keep the current map box. The visitor
	 * collects the extents of each route and of the overlay, and reset clears any earlier extents
	 * before accumulating.
	 */
	private RectF zoomMapViewToRoutesBoundingBox() {
		RectF boundingBox = null;
		List<NavigationRoute> routes = AppContext.instance().getCurrentRoutes();

		//bounding box over all current routes and the context overlay
		if ((routes != null) && (routes.size() > 0)) {
			BoundingBoxCalculatorVisitor calculator = new BoundingBoxCalculatorVisitor();
			calculator.reset();
			for (Route route : routes) {
				route.accept(calculator);
			}
			routeContextOverlay.accept(calculator);
			// Maps the visitor's minimum and maximum values onto RectF left, top, right and
			// bottom.
			boundingBox = new RectF((float)calculator.getXmin(), (float)calculator.getYmin(), (float)calculator.getXmax(), (float)calculator.getYmax());
		}
		return boundingBox;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Any Throwable is logged here, so a failing map update doesn't escape notification
		// delivery.
		try {
			String notifyId = notify.getId();
			//perform translation in order to use NotificationArgs class to provide infos.
			Object info = notify.getInfo();
			// When the info is a NotificationArgs, its id replaces the notification id for the
			// dispatch below.
			if(info instanceof NotificationArgs) {
				NotificationArgs notificationArgs = (NotificationArgs) info;
				notifyId = notificationArgs.getId();
				notificationArgs.getArg();
			}
			if(notifyId.equals("currentPointOfInterestChangedEvent")) {

				mapView.centerMapToPointOfInterestWithoutZoom(AppContext.instance().getCurrentPointOfInterest());
			}
			else {
				if (notifyId.equals("currentRoutesChangedEvent")) {
					// centers to bounding rectangle of all routes
					RectF boundingBox = zoomMapViewToRoutesBoundingBox();
					if (boundingBox != null) {
						mapView.setBox(boundingBox);
					}
				}

				// After a non-point-of-interest notification, the map also recenters on the
				// current point of interest, but only on the first three such calls.
				if(centerCount <= 2){
					mapView.centerMapToPointOfInterestWithoutZoom(AppContext.instance().getCurrentPointOfInterest());
					centerCount++;
				}
			}
		}
		
		catch (Throwable t) {
			FenraviaLog.e(t,"");
		}
	}
	
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	private void registerNotifications() {
		// Removes this activity as an observer first, so each resume registers exactly once.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("currentRoutesChangedEvent", this);
	}
	
	/**
	 * Target selector command. Its label is the current point of interest's name, or a localized
	 * prompt when there is none. Executing it switches source selection off.
	 */
	public static class RouteOptionsSelectTargetCommand extends AbstractCommand implements Notifiable {

		// this info string will be displayed inside the corresponding nav box if no other value is found
			
		private static final String NAV_SELECT_END = "route_options_select_destination";

		public static String COMMAND_ID = "kFenraviaRouteOptionsSelectTargetCommand";
	    
		public RouteOptionsSelectTargetCommand() {
			super();
			// Observes point-of-interest changes from construction onward, so the label updates
			// whenever the current point of interest changes.
			NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
		}
		
		@Override
		public String getId() {
			return COMMAND_ID;
		}
		
		@Override
		public String getCommandImageNameWithArgs(CommandArgs args) {
			// This command has no image.
			return "";
		}

		@Override
		public void executeWithArgs(CommandArgs args) throws Exception {
			AppContext context = AppContext.instance();
			AppContext.setDecoratingProperty(context, isSourceSelectionActiveKey, false);
		}
		
		@Override
		public String getCommandLabelWithArgs(CommandArgs args) {
			
			return AppContext.instance().getCurrentPointOfInterest()!= null? AppContext.instance().getCurrentPointOfInterest().getName(): this.getResourceProvider().getStringR(NAV_SELECT_END,"");
			
		}

		@Override
		public void notify(FenraviaNotification notify) {
			// Notify all distributors, that some values of this commands changed.
			this.fireChanged();
		}
	}

	/**
	 * Source selector command. Its label reflects the chosen route source or the user's range
	 * state, and executing it switches source selection on.
	 */
	public static class RouteOptionsSelectSourceCommand extends AbstractCommand implements Notifiable {

		private static final String NAV_SELECT_START = 	"route_options_select_start";

		public static String COMMAND_ID = "kFenraviaRouteOptionsSelectSourceCommand";
		

		public RouteOptionsSelectSourceCommand() {
			super();
			NotificationCenter.defaultCenter().addObserver("selectedRouteSourceChangedEvent", this);
			NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
		}
		
		@Override
		public String getId() {
			return COMMAND_ID;
		}
		
		@Override
		public void executeWithArgs(CommandArgs args) throws Exception {
			AppContext context = AppContext.instance();
			// activate source selection if it is not active yet
			boolean isTargetSelectionActive = AppContext.getDecoratingProperty(context, isSourceSelectionActiveKey, true, Boolean.class);
			if (isTargetSelectionActive == false) {
				AppContext.setDecoratingProperty(context, isSourceSelectionActiveKey, true);
			}
		}
		
		@Override
		public String getCommandLabelWithArgs(CommandArgs args) {
			// Starts with the "my location" label. A selected route source overrides it with its
			// name; otherwise, being out of either range flag replaces it with the select-start
			// prompt.
			String label = this.getResourceProvider().getStringR("route_options_my_location");
			AppContext context = AppContext.instance();

			PointOfInterest customUserSelectedPOI = AppContext.instance().getSelectedRouteSource();
			if(customUserSelectedPOI != null) {
				label = customUserSelectedPOI.getName();
			}
			else {
				AppState appstate = context.getAppState();
				if (appstate.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE)) {
					label = this.getResourceProvider().getStringR(NAV_SELECT_START,"");
				} else if (appstate.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE)) {
					label = this.getResourceProvider().getStringR(NAV_SELECT_START,"");
				}
			}
			return label;
		}

		@Override
		public void notify(FenraviaNotification notify) {
			// Notify all distributors, that some values of this commands changed.
			this.fireChanged();
		}
	}

}
