/*
 * Shows points of interest for choosing either the current POI or a route source, plus the user's
 * location while the app is within range. The collector gathers the customer's POIs and then the
 * location point. The drawer draws nothing for plain points. For POIs, it always draws the current
 * and selected-source ones, but draws others only when they carry the active theme. A finished tap
 * runs the selector over the collected elements and either toggles the route source or selects a
 * POI, depending on a flag on AppContext. A selectedRouteSourceChangedEvent rebuilds the graphics.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.AbstractMapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.collector.PoiGraphicCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.drawer.PoiDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.EnumSet;
import java.util.List;

public class MapViewSourceOrPoiSelectionMapOverlay extends MapViewPoiOverlay {

	public MapViewSourceOrPoiSelectionMapOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MapViewSourceOrPoiSelectionMapOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapViewSourceOrPoiSelectionMapOverlay(Context context) {
		super(context);
		init();
	}

	@Override
	protected MapOverlayDrawer getDrawer(Canvas c) {
		return new PoiDrawer(c, scaleFactor) {
			public void VisitPoint(MapPointGraphic visitEl) throws Exception {
				// Do nothing, override this in order to suppress the drawing of points on the PoiMaps
			}

			public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception {
				// Get the active theme
				FenraviaTheme theme = AppContext.instance().getCurrentTheme();
				MapPointPoi mapPoint = (MapPointPoi) visitEl.getGraphicModel();

				// Both comparisons use equals, against the inherited currentPoint and against the
				// selected route source. When no theme is active, POIs that match neither are not
				// drawn at all.
				if (!mapPoint.getPoi().equals(currentPoint)
						&& !mapPoint.getPoi().equals(AppContext.instance().getSelectedRouteSource())) {
					// If a theme is applied try to display only the POIs associated to the theme.
					if (theme != null) {
						if (visitEl.isPoi()) {                            // The current point is a POI
							if (mapPoint.getPoi().hasTheme(theme.getId())) {        // the POI has the current theme
								super.VisitPointPoi(visitEl);
							}
						}
					}
				} else {
					// Always paint the currently selected POI and the selected source
					super.VisitPointPoi(visitEl);
				}
			}
		};
	}

	@Override
	protected MapOverlayCollector getCollector() {
		return new PoiGraphicCollector((List) AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest()) {
			@Override
			public void collect() {
				// Collect the points of interest
				super.collect();

				// Get the current Application context
				AppContext appContext = AppContext.instance();

				// Set of relevant flags
				EnumSet<AppState.FenraviaRange> relevantFlags = EnumSet.of(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE, AppState.FenraviaRange.OUT_OF_EXPLORE);

				// The location point is skipped when OUT_OF_MARKED_SLOPE or OUT_OF_EXPLORE is set,
				// so it is only added while neither flag is set.
				if (!appContext.getAppState().areAnyRangeFlagsSet(relevantFlags)) {
					// add the current user location on the map
					AbstractMapPoint currentPoint = appContext.getCurrentUserLocation();
					if (currentPoint != null) {
						MapPointGraphic visualPoint = new MapPointGraphic();
						visualPoint.setGraphicModel(currentPoint);
						// The location is appended after super.collect(), so it follows the POIs
						// in the collected list.
						collectedGraphicElements.add(visualPoint);
					}
				}
			}
		};
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {

		// Only ACTION_UP is handled, so a tap acts once when it ends; every other action is
		// ignored.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			//
			// If a map is visible and the touch occurred within it
			//
			MapOverlaySelector selector = getSelector(event);

			// With no selector, nothing is selected and no redraw happens.
			if (selector != null) {
				// select the elements matched
				synchronized (graphicElements) {
					// graphicElements is locked during the scan, so code that takes the same lock
					// cannot change the list midway.
					selector.select(graphicElements);
				}
				GraphicElement<?> hitElement = selector.hitElement;

				//
				// If a point was found ... send notification
				//
				if (hitElement != null && hitElement instanceof MapPointGraphic) {
					MapPointGraphic hitPoint = (MapPointGraphic) hitElement;

					// The flag comes from AppContext's decorating properties and is false when
					// unset.
					boolean sourceSelectionModeIsActive = AppContext.getDecoratingProperty(AppContext.instance(),
							"isSourceSelectionActiveKey",
							Boolean.FALSE, Boolean.class);

					if (sourceSelectionModeIsActive) {
						//
						// sourceSelectionFlow
						//
						if (hitPoint.isPoi()) {
							MapPointPoi poi = (MapPointPoi) hitPoint.getGraphicModel();

							PointOfInterest currentSelectedStartPoi = AppContext.instance().getSelectedRouteSource();
							// Identity comparison: tapping the POI already chosen as source clears
							// the choice, and tapping any other POI selects it.
							if (poi.getPoi() == currentSelectedStartPoi) {
								AppContext.instance().setSelectedRouteSource(null);
							} else {
								AppContext.instance().setSelectedRouteSource(poi.getPoi());
							}

						} else {
							// A hit on a point that is not a POI clears the source choice.
							AppContext.instance().setSelectedRouteSource(null);
						}

					} else {
						//
						// default selectionFlow
						//
						if (hitPoint.isPoi()) {
							MapPointPoi poi = (MapPointPoi) hitPoint.getGraphicModel();
							// Observers of poiSelectedEvent receive the PointOfInterest itself as
							// the info object.
							NotificationCenter.defaultCenter().postNotification(this, "poiSelectedEvent", poi.getPoi());
							AppContext.instance().setCurrentPointOfInterest(poi.getPoi());
						}
					}

					// redraw
					updatePointPositionsAndRedrawView(false);
				}
            }
        }
    }

	@Override
	public void notify(FenraviaNotification notify) {
		// The parent handles its own events first; this override only adds the route-source event.
		super.notify(notify);

		try {
			String notId = notify.getId();
			Object o = notify.getInfo();
			if (o instanceof NotificationArgs) {
				NotificationArgs notArgs = (NotificationArgs) o;
				notId = notArgs.getId();
				o = notArgs.getArg();
			}

			// A change of source triggers a rebuild, so the rule that always draws the source is
			// applied again.
			if (notId.equals("selectedRouteSourceChangedEvent")) {
				// redraw
				doUpdateGraphic(true);
			}
		} catch (Throwable ex) {
			FenraviaLog.e(ex, "");
		}
	}

	@Override
	protected void unregisterNotifications() {
		super.unregisterNotifications();
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void registerNotifications() {
		// The parent's subscriptions and this one use the same view as observer. Unregistering
		// must therefore run before super.registerNotifications, not after it, or it could remove
		// what the parent just added.
		unregisterNotifications();
		super.registerNotifications();
		NotificationCenter.defaultCenter().addObserver("selectedRouteSourceChangedEvent", this);
	}
}
