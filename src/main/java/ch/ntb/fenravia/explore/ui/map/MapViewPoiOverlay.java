/*
 * Draws point-of-interest markers on the map and turns a tap on one of them into a selection. init
 * builds poisToDisplay from the current theme's POIs, or from just the current POI when no theme
 * is set. notify rebuilds or replaces that list when theme, search or location notifications
 * arrive, then asks the base class to renew points and redraw. The drawer from getDrawer decides
 * for each marker whether to draw it, checking currentPoint first, then the current theme, then
 * poisToDisplay. Notifications are observed only while the view is attached to a window.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.collector.PoiGraphicCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.drawer.PoiDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.GraphicPointShortesDistanceSelector;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.ArrayList;
import java.util.List;

public class MapViewPoiOverlay extends AbstractMapViewOverlay {
    /**
     * Notification id that handleTouchEvent posts with the tapped POI as its info.
     * MapViewRouteContextOverlay observes this id.
     */
    public static final String poiSelectedEvent = "poiSelectedEvent";

	/**
	 * The drawer uses this filter only when no theme is current. It stays null in edit mode,
	 * because init builds nothing there.
	 */
	private List<PointOfInterest> poisToDisplay;

	public MapViewPoiOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
	}

	public MapViewPoiOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public MapViewPoiOverlay(Context context) {
        super(context);
        init();

    }

    @Override
    protected void init() {
        // In edit mode nothing is built, poisToDisplay stays null and super.init is not called.
        if(!this.isInEditMode()) {
            poisToDisplay = new ArrayList<PointOfInterest>();
            FenraviaTheme theme = AppContext.instance().getCurrentTheme();
            if (theme != null) {
                for (PointOfInterest poi : AppContext.instance()
                        .getCurrentCustomer().getModel().getPointsOfInterest()) {
                    if (poi.hasTheme(theme.getId())) {
                        poisToDisplay.add(poi);
                    }
                }
            }
            else if(AppContext.instance().getCurrentPointOfInterest() != null){
                poisToDisplay.add(AppContext.instance().getCurrentPointOfInterest());
            }

            super.init();
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Observers are tied to attach and detach, so a detached overlay is not notified and does
        // not redraw.
        registerNotifications();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        unregisterNotifications();
    }

    @Override
    protected MapOverlayDrawer getDrawer(Canvas canvas) {
        return new PoiDrawer(canvas, scaleFactor) {

            // Plain map points are skipped, so this overlay draws only POI graphics.
            @Override
            public void VisitPoint(MapPointGraphic visitEl) throws Exception {
                // ignore this type
            }

            @Override
            public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception {
                // Precedence: the point equal to currentPoint is always drawn, even without the
                // isPoi check. Otherwise, with a theme set, POIs of that theme are drawn. With no
                // theme, only POIs in poisToDisplay are drawn, such as a search result.
                FenraviaTheme currentTheme = AppContext.instance().getCurrentTheme();
                MapPointPoi poiPoint = (MapPointPoi)visitEl.getGraphicModel();
                // Currently selected Pois are draw as selected
                if(poiPoint.getPoi().equals(currentPoint)){
                    super.VisitPointPoi(visitEl);
                }
                else if(currentTheme != null) {
                    // While a theme is set, the theme test is redone here and poisToDisplay is
                    // ignored. A search therefore clears the theme in notify so that its list
                    // takes effect.
                    if(visitEl.isPoi() && poiPoint.getPoi().hasTheme(currentTheme.getId())){
                        super.VisitPointPoi(visitEl);
                    }
                }
                else { // query For pois
                    if (visitEl.isPoi() && poisToDisplay != null && poisToDisplay.contains(poiPoint.getPoi())) {
                        super.VisitPointPoi(visitEl);
                    }
                }
            }
        };
    }

    @Override
    protected MapOverlayCollector getCollector() {
        // The collector gets the customer's complete POI list through a raw List cast. Filtering
        // happens only at draw time in the drawer above.
        return new PoiGraphicCollector((List) AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest());
    }

    @Override
    protected MapOverlaySelector getSelector(MotionEvent event) {
        return new GraphicPointShortesDistanceSelector(event);
    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
        // Only the release of a touch selects. Down and move events are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MapOverlaySelector selector = this.getSelector(event);
            if (selector != null) {
                // graphicElements is locked while the selector scans it, so code that also
                // synchronizes on it cannot change it mid-scan.
                synchronized (graphicElements) {
                    selector.select(graphicElements);
                }
                GraphicElement<?> hitElement = selector.hitElement;
                if(hitElement != null && hitElement instanceof MapPointGraphic) {
                    MapPointGraphic hitPoint = (MapPointGraphic)hitElement;
                    if(hitPoint.isPoi()){
                        MapPointPoi poiPoint = (MapPointPoi)hitPoint.getGraphicModel();
                        // The notification is posted before setCurrentPointOfInterest. A listener
                        // that handles it immediately still sees the previous current POI.
                        NotificationCenter.defaultCenter().postNotification(this, poiSelectedEvent, poiPoint.getPoi());
                        AppContext.instance().setCurrentPointOfInterest(poiPoint.getPoi());
                    }
                }
            }
        }
    }


    @Override
	public void notify(FenraviaNotification notify) {
		// When the info is NotificationArgs, the inner id and argument replace the outer ones. For
		// example, a wrapped "sendPOItoDisplayChangeEvent" is handled by its inner id with its
		// inner list.
		String notifyId = notify.getId();
		Object info = notify.getInfo();
		if (info instanceof NotificationArgs) {
			NotificationArgs args = (NotificationArgs) info;
			notifyId = args.getId();
			info = args.getArg();
		}
		try {
			// A location change or a current-POI change keeps the list and only renews the points.
			if (notifyId.equals("navigationalLocationsChangedEvent")) {
				renewPointsAndRedrawView(false);
			} else if (notifyId.equals("currentPointOfInterestChangedEvent")) {
				renewPointsAndRedrawView(false);
			} else if (notifyId.equals("currentThemeChangedEvent")) {
				FenraviaTheme theme = AppContext.instance().getCurrentTheme();
				// If the new theme is null, the list is left unchanged and nothing is redrawn.
				if (theme != null) {
					// FIXME move filter of poi with list of theme to pois
					// itself!
					poisToDisplay = new ArrayList<PointOfInterest>();
					for (PointOfInterest poi : AppContext.instance()
							.getCurrentCustomer().getModel()
							.getPointsOfInterest()) {
						if (poi.hasTheme(theme.getId())) {
							poisToDisplay.add(poi);
						}
					}
					renewPointsAndRedrawView(false);
				}
			} else if (notifyId.equals("sendPOItoDisplayChangeEvent")){ // new list of POI to display
                // With an empty search field, the list is reset to the theme's POIs. With no
                // theme, it is reset to all POIs.
                if(AppContext.instance().getAppState().isSearchFieldEmpty()){
                    // if the field is empty, reset list of POIs to display (all POIs)
                    FenraviaTheme theme = AppContext.instance().getCurrentTheme();
                    if (theme != null) {
                        poisToDisplay = new ArrayList<PointOfInterest>();
                        for (PointOfInterest poi : AppContext.instance()
                                .getCurrentCustomer().getModel()
                                .getPointsOfInterest()) {
                            if (poi.hasTheme(theme.getId())) {
                                poisToDisplay.add(poi);
                            }
                        }
                    }
                    else {
                        // With no theme and an empty search field, every POI of the customer is
                        // listed.
                        poisToDisplay = new ArrayList<PointOfInterest>();
                        for (PointOfInterest poi : AppContext.instance()
                                .getCurrentCustomer().getModel()
                                .getPointsOfInterest()) {
                            poisToDisplay.add(poi);
                        }
                    }
                }
                else {
                    // new list of POIs to display is send in info
                    poisToDisplay = (List<PointOfInterest>) info;
                    // Clearing the theme makes the drawer fall through to the poisToDisplay
                    // branch, so the received list is what gets shown.
                    AppContext.instance().setCurrentTheme(null);
                }
                renewPointsAndRedrawView(false);
            }
		} catch (Throwable t) {
			// Any throwable, including one from a null id or a failed cast, is logged and not
			// rethrown. A list that was being rebuilt may be left partly filled.
			FenraviaLog.e(t, "");
		}
	}

    protected void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

	protected void registerNotifications(){
        // Existing registrations of this overlay are removed before the four event observers are
        // added.
        unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentPointOfInterestChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"currentThemeChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"navigationalLocationsChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(
                "sendPOItoDisplayChangeEvent", this);
	}
}
