/*
 * Draws the knots and not-knots of the current map as circles over the map view, and shows a toast
 * with a point's text when it is tapped. It works only while the map debug view preference is on.
 * Each constructor and each of getDrawer, getCollector, getSelector and handleTouchEvent first
 * rereads that preference and sets the view VISIBLE or GONE, so toggling it takes effect on the
 * next call. The collector wraps each point in a knot or not-knot graphic subtype, and KnotDrawer
 * chooses the circle style by that subtype.
 */
package ch.ntb.fenravia.explore.dbg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.util.MapKnotsCollectorVisitor;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.AbstractMapViewOverlay;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.GraphicPointSelector;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.Collection;

/**
 * Map overlay for debugging knots and not-knots of the current map
 */
public class MapViewDebugOverlay extends AbstractMapViewOverlay
{
    public MapViewDebugOverlay(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        updateVisibility();
    }

    public MapViewDebugOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateVisibility();
    }

    public MapViewDebugOverlay(Context context) {
        super(context);
        updateVisibility();
    }

    /**
     * Reads the preference through AppContext on every call instead of caching it.
     */
    private void updateVisibility() {
        boolean showMapDebugView = AppContext.instance().getPreferences().isShowMapDebugView();
        if (showMapDebugView) {
            this.setVisibility(VISIBLE);
        }
        else {
            this.setVisibility(GONE);
        }
    }

    @Override
    protected MapOverlayDrawer getDrawer(Canvas canvas)
    {
        // Returns null instead of a drawer while the preference hides the overlay.
        updateVisibility();
        if (this.getVisibility() != View.VISIBLE) return null;
        return new KnotDrawer(canvas);
    }

    /**
     * Sizes are computed once per drawer from the resource provider and the inherited scaleFactor.
     * The paint is shared by both circle styles, so each branch of VisitPoint sets the color and
     * style it depends on.
     */
    private class KnotDrawer extends MapOverlayDrawer {
        //sizes for drawing the knots
        protected float knotStrokeSize;         //stroke size of the circle
        protected int standardColor;            //fill color of the notKnot circles
        protected float notKnotCircleSize;      //circle size of the notKnots
        protected float knotCircleSize;         //circle size of the knots

        public KnotDrawer(Canvas canvas) {
            super(canvas);

            IResourceProvider rsp = getResourceProvider();

            //4 dp outline, circles capped at 8 dp
            knotStrokeSize = rsp.dpToPx(4, getResources());
            int maxCircleSize = rsp.dpToPx(8);

            //set notKnotCircleSize with respect of the scaleFactor
            notKnotCircleSize = rsp.dpToPx(5, getResources()) * scaleFactor;
            if (notKnotCircleSize >= maxCircleSize) notKnotCircleSize = maxCircleSize;
            // Subtracting half the stroke puts the outer edge of the yellow ring on the not-knot
            // radius, because Android centers a stroke on the circle's path. Adding 0.5 before the
            // int cast rounds to the nearest pixel. Example: a 10 px not-knot radius with an 8 px
            // stroke gives 10 - 4 + 0.5 = 6.5, which casts to 6.
            knotCircleSize = (int) (notKnotCircleSize - (knotStrokeSize / 2.0f) + 0.5f);

            standardColor = Color.GREEN;

            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        @Override
        public void VisitPoint(MapPointGraphic visitEl) throws Exception
        {
            // Knots become yellow rings and not-knots filled green circles; any other
            // MapPointGraphic draws nothing.
            if (visitEl instanceof KnotGraphic) {
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(knotStrokeSize);
                canvas.drawCircle(visitEl.getVisualX(), visitEl.getVisualY(), knotCircleSize, paint);
            }
            else if (visitEl instanceof NotKnotGraphic) {
                paint.setColor(standardColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(visitEl.getVisualX(), visitEl.getVisualY(), notKnotCircleSize, paint);
            }

        }
    }

    @Override
    protected MapOverlayCollector getCollector()
    {
        updateVisibility();
        if (this.getVisibility() != View.VISIBLE) return null;

        // collect adds all knots first, then all not-knots, in the order of the collector's map
        // values. When there is no current map it clears collectedGraphicElements instead.
        return new MapOverlayCollector()
        {
            @Override
            public void  collect() {
                FenraviaMap map = AppContext.instance().getCurrentMap();
                if (map != null) {
                    MapKnotsCollectorVisitor collector = new MapKnotsCollectorVisitor();
                    collector.collect(map);

                    Collection<MapPoint> knots = collector.getKnots().values();
                    for (MapPoint projectedLoc : knots) {
                        collectedGraphicElements.add(new KnotGraphic(projectedLoc));
                    }

                    Collection<MapPoint> notKnots = collector.getNotKnots().values();
                    for (MapPoint projectedLoc : notKnots) {
                        collectedGraphicElements.add(new NotKnotGraphic(projectedLoc));
                    }
                }
                else collectedGraphicElements.clear();
            }


        };
    }

    @Override
    protected MapOverlaySelector getSelector(MotionEvent event) {
        updateVisibility();
        if (this.getVisibility() != View.VISIBLE) return null;
        return new GraphicPointSelector(event);
    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
        updateVisibility();
        if (this.getVisibility() != View.VISIBLE) return;

        // Only a finger lift triggers selection; all other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                MapOverlaySelector selector = getSelector(event);
                if (selector == null) return;

                // Holds the graphicElements lock while the selector walks the list. The toast
                // appears only when an element was hit.
                synchronized (graphicElements) {
                    selector.select(graphicElements);
                }
                if (selector.hitElement != null) {
                    Toast.makeText(getContext(), selector.hitElement.toString(), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Both graphic subclasses only tag a MapPoint for KnotDrawer's instanceof checks. Their
     * toString delegates to the point, which is the text the toast shows.
     */
    private class KnotGraphic extends MapPointGraphic {
        public KnotGraphic(MapPoint model) {
            this.setGraphicModel(model);
        }

        @Override
        public String toString() {
            return getGraphicModel().toString();
        }
    }

    private class NotKnotGraphic extends MapPointGraphic {
        public NotKnotGraphic(MapPoint model) {
            this.setGraphicModel(model);
        }

        @Override
        public String toString() {
            return getGraphicModel().toString();
        }
    }


}
