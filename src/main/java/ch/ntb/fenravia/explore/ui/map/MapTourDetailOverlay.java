/*
 * Overlay that shows the points of interest of the current tour tip and lets a tap pick one. Its
 * collector builds one graphic per tour tip POI from the app context, its drawer also handles the
 * current location, and a nearest-point selector resolves taps. While attached to a window it
 * listens for changes of the current point of interest and of the user location, and either change
 * triggers a full rebuild. A tap on a point writes that point's tour tip POI and POI back to the
 * app context.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.drawer.TourDetailAndCurrentLocationDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.GraphicPointShortesDistanceSelector;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;
import ch.ntb.fenravia.explore.ui.map.visitor.AbstractGraphicElementVisitor;

/**
* @summary ViewGroup overlay that makes the tour detail points visible
* @see IMapViewOverlay
*/
public class MapTourDetailOverlay extends AbstractMapViewOverlay {

    /**
     * The superclass constructor already dispatches to the init override; this call runs it again,
     * and each run gives graphicElements a new empty list.
     */
    public MapTourDetailOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MapTourDetailOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapTourDetailOverlay(Context context) {
        super(context);
        init();
    }

    @Override
    protected void init() {
        if (!isInEditMode()) {
            super.init();
        }
    }

    /**
     * Observers are registered only while attached, so a detached overlay receives no
     * notifications.
     */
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
    protected MapOverlayDrawer getDrawer(Canvas canvas){
        return new TourDetailAndCurrentLocationDrawer(canvas);
    }

    @Override
    protected MapOverlayCollector getCollector() {
        return new TourTipGraphicCollector();
    }

    @Override
    protected MapOverlaySelector getSelector(MotionEvent event) {
        return new GraphicPointShortesDistanceSelector(event);
    }
    
    /**
     * Replaces the base handling. After selecting under the list lock, it reads the selector's hit
     * element outside the lock and, if there is one, runs a visitor that reacts only to tour tip
     * POI graphics. A graphic whose model is not a MapPointPoi throws at the cast, which is caught
     * and logged.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            MapOverlaySelector selector = getSelector(event);
            if(selector != null){
                synchronized (graphicElements) {
                    selector.select(graphicElements);
                }
                GraphicElement<?> hitElement = selector.hitElement;
                if(hitElement != null){
                    try {
                        hitElement.accept(new AbstractGraphicElementVisitor() {
                            // TODO: refactoring - visiteable elements should has a base impementation instead of create anonymous classes
                            @Override
                            public void VisitPointTourTipPoi(MapPointTourTipPoiGraphic visitEl) throws Exception {
                            	AppContext appContext = AppContext.instance();
                            	MapPointPoi poiPoint = (MapPointPoi) visitEl.getGraphicModel();
                            	
                            	AppContext.instance().setCurrentTourTipPoi(visitEl.getTourTipPoi());
                            	appContext.setCurrentPointOfInterest(poiPoint.getPoi());
                            }
                        });
                    } catch (Exception e) {
                        FenraviaLog.e(e, "");
                    }
                }
            }
        }
    }
    
    /**
     * When the info is NotificationArgs, the args id replaces the notification id, so a wrapped
     * event is matched by its inner id. Both handled events force a non-optional rebuild, and any
     * failure, such as a null id, is logged instead of thrown.
     */
    @Override
    public void notify(FenraviaNotification notify) {
    	String notifyId = notify.getId();
    	Object info = notify.getInfo();
    	
    	if (info instanceof NotificationArgs){
    		NotificationArgs args = (NotificationArgs)info;
    		notifyId = args.getId();
    		args.getArg();
    	}
    	
		try{
	    	if(notifyId.equals("currentPointOfInterestChangedEvent")){
	    		renewPointsAndRedrawView(false);
	        }
	    	else if(notifyId.equals("navigationContextCurrentUserLocationChangedEvent")){
	    		renewPointsAndRedrawView(false);
	    	}
		}
		catch(Throwable t){
            FenraviaLog.e(t, "");
	    }
    }
    
    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    /**
     * Removing this observer before adding it back keeps a repeated attach from leaving extra
     * registrations.
     */
    private void registerNotifications() {
        unregisterNotifications();
    	NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
    	NotificationCenter.defaultCenter().addObserver("navigationContextCurrentUserLocationChangedEvent", this);
    }

    /**
     * Runs on the worker thread of a renew. With no current tour tip nothing is collected, so the
     * swap empties the overlay. Otherwise each tour tip POI gets one graphic whose model is its
     * map point from the app context, so a tip with three POIs yields three graphics.
     */
    class TourTipGraphicCollector extends MapOverlayCollector {

        @Override
        public void collect() {
            TourTip tourtip = AppContext.instance().getCurrentTourTip();
            if (tourtip != null) {
            	for (TourTipPoi tourtippoi : tourtip.getTourTipPois()) {
            		MapPoint point = AppContext.instance().getMapPointPoi(tourtippoi.getPointOfInterest());
            		MapPointTourTipPoiGraphic graphic = new MapPointTourTipPoiGraphic(tourtippoi);
            		graphic.setGraphicModel(point);
            		collectedGraphicElements.add(graphic);
            	}
            }
        }
    }
}
