/*
 * Overlays the current map's open ways, each stroked in a color derived from its category, lift
 * flag or connection type. WayStateCollector visits the current map and keeps only ways whose
 * status is OPEN. WayStateDrawer draws each kept way as straight lines between its consecutive
 * graphic points, using getColorMapWay and a stroke width scaled with the map. While attached, the
 * view listens for the data provider's failed and succeeded events and rebuilds its graphics on
 * either one. It offers no touch selection.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapWayStateGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.List;

public class MapViewStateOverlay extends AbstractMapViewOverlay
{
    /**
     * Unscaled stroke width in pixels, set in init and used as the minimum width when drawing.
     */
    private float baseLineWidth;

        public MapViewStateOverlay(Context context, AttributeSet attrs, int defStyle)
        {
                super(context, attrs, defStyle);
                applyAttributes(attrs);
        }

        public MapViewStateOverlay(Context context, AttributeSet attrs)
        {
                super(context, attrs);
                applyAttributes(attrs);
        }

        public MapViewStateOverlay(Context context)
        {
                super(context);
        }

    protected void init()
    {
        super.init();

        IResourceProvider rsp = getResourceProvider();
        // Looks up route_stroke_width through the resource provider and passes 5 dp, converted to
        // pixels, as the default value.
        baseLineWidth = getResourceProvider().getDimenR("route_stroke_width", rsp.dpToPx(5));
    }

    private void applyAttributes(AttributeSet attrs)
        {
                if (attrs != null)
                {
                        TypedArray typedArray = getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.MapViewStateOverlay);

                        typedArray.recycle();
                }
        }

        /**
         * Maps a way to an ARGB color. Connection and POI-connection ways take the first ordered
         * track category's color, OPEN lifts a fixed opaque green, and other OPEN ways their own
         * category color. Every other case returns 0, which Android treats as fully transparent.
         */
        protected int getColorMapWay(MapWay way)
        {
                int openColor = Color.argb(255, 5, 146, 52);

                int result = 0;

                // Connection kinds are checked before status, so they get the lowest category's
                // color whatever their status. An empty ordered category list makes get(0) throw
                // IndexOutOfBoundsException.
                if (way.isConnection() || way.isPoiConnection())
                {
                        // paint in the lowest category color to distinguish from normal ways

                        String lowestCat = getFenraviaConfiguration().getOrderedTrackCategoryNames().get(0);

                        // A null or empty first category name leaves the result at 0.
                        if (lowestCat != null && !"".equals(lowestCat))
                        {
                                result = getFenraviaConfiguration().getCategoryColor(lowestCat);
                        }
                }
                else
                {
                         MapWay.MapWayStatus status = way.getWayStatus();
                        // Only OPEN has a case, so any other status leaves 0; a null status makes
                        // the enum switch throw NullPointerException.
                        switch (status)
                        {
                                case OPEN:
                                        if (way.isLift())
                                        {
                                                result = openColor;
                                        }
                                        else
                                        {
                                                result = getFenraviaConfiguration().getCategoryColor(way.getWayCategory());
                                        }
                                        break;
                        }
                }

                return result;
        }

        /**
         * Subscribing only while attached keeps a detached view from rebuilding on provider
         * events.
         */
        @Override protected void onAttachedToWindow()
        {
                super.onAttachedToWindow();

                // Receive subscribed events.
                registerNotifications();
        }

        @Override protected void onDetachedFromWindow()
        {
                super.onDetachedFromWindow();

                // Unregister global events.
                unregisterNotifications();
        }

        @Override protected MapOverlayDrawer getDrawer(Canvas c)
        {
                return new WayStateDrawer(c);
        }

        @Override protected MapOverlayCollector getCollector()
        {
                return new WayStateCollector();
        }

        @Override protected MapOverlaySelector getSelector(MotionEvent event)
        {
                return null;
        }

        /**
         * Success and failure trigger the same rebuild, so the overlay shows the current way
         * states after either outcome. Ids are compared as posted, without unwrapping
         * NotificationArgs.
         */
        @Override public void notify(FenraviaNotification notify)
        {
                if (notify.getId().equals("dataApiProviderFailedEvent"))
                {
                        renewPointsAndRedrawView(false);
                }
                else if (notify.getId().equals("dataApiProviderSucceededEvent"))
                {
                        renewPointsAndRedrawView(false);
                }
        }

        private void unregisterNotifications()
        {
                NotificationCenter.defaultCenter().removeObserver(this);
        }

        private void registerNotifications()
        {
                // Clears this view's existing registrations before adding both subscriptions.
                unregisterNotifications();
                NotificationCenter.defaultCenter().addObserver("dataApiProviderFailedEvent", this);
                NotificationCenter.defaultCenter().addObserver("dataApiProviderSucceededEvent", this);
        }

        /**
         * Turns the current map into one MapWayStateGraphic per visible way; nothing is collected
         * when there is no current map.
         */
        public class WayStateCollector extends MapOverlayCollector
        {
                @Override
                public void collect()
                {
                        // add the map
                        if (AppContext.instance().hasCurrentMap())
                        {
                                try
                                {
                                        // Any exception raised while the map is visited is logged
                                        // with an empty message and ends collection there, without
                                        // reaching the caller.
                                        AppContext.instance().getCurrentMap().accept(this);
                                }
                                catch (Exception ex)
                                {
                                        FenraviaLog.e(ex, "");
                                }
                        }
                }

                public void VisitMap(FenraviaMap visitEl) throws Exception
                {
                        // Ways are handed over in the order getMapWays returns them, which is also
                        // the order in which they are collected.
                        for (MapWay way : visitEl.getMapWays())
                        {
                                way.accept(this);
                        }
                }

                public void VisitMapWay(MapWay way) throws Exception
                {
                        // Only OPEN ways pass isWayVisible; ways with any other status produce no
                        // graphic.
                        if (isWayVisible(way))
                        {
                                MapWayStateGraphic grPoint = new MapWayStateGraphic();
                                grPoint.setGraphicModel(way);
                                collectedGraphicElements.add(grPoint);
                        }

                }
        }

        /**
         * Strokes each way graphic on one shared Paint whose color and width are reset per way.
         * Round joins and caps let the separately drawn line pieces meet without gaps.
         */
        public class WayStateDrawer extends MapOverlayDrawer
        {
                public WayStateDrawer(Canvas c)
                {
                        super(c);

                        paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                }

                public void VisitMapWayState(MapWayStateGraphic visitEl) throws Exception
                {

                        // A graphic with no way is skipped without drawing.
                        if (visitEl.getMapWay() != null)
                        {
                                int color = getColorMapWay(visitEl.getMapWay());
                                paint.setColor(color);

                                //
                                // Set the Stroke Width based on a basis stroke width depending on the resolution and the
                                // scaling factor of the map
                                //
                                float lineWidth = baseLineWidth;

                                // Example: a 10 px base at scale 0.5 gives 5 px, raised back to 10
                                // px below; at scale 3 it gives 30 px, so lines grow with zoom but
                                // never shrink below the base.
                                lineWidth = lineWidth * getScaleFactor();

                                // Control that worst case the route is visible, in the same size of the baseLineWidth
                                if (lineWidth < baseLineWidth)
                                {
                                        lineWidth = baseLineWidth;
                                }

                                paint.setStrokeWidth(lineWidth);

                                List<MapPointGraphic> graphicPoints = visitEl.getGraphicPoints();

                                // n points give n - 1 lines, each from point i to point i + 1, so
                                // a way with zero or one point draws nothing. The int casts
                                // truncate the coordinates to whole pixels.
                                for (int i = 0; i < graphicPoints.size() - 1; i++)
                                {
                                        Point start = new Point((int) graphicPoints.get(i).getVisualX(), (int) graphicPoints.get(i).getVisualY());
                                        Point end = new Point((int) graphicPoints.get(i + 1).getVisualX(), (int) graphicPoints.get(i + 1).getVisualY());

                                        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
                                }
                        }
                }
        }

        /**
         * This is the collector's only filter on ways.
         */
        protected boolean isWayVisible(MapWay mw)
        {
                return mw.getWayStatus() == MapWay.MapWayStatus.OPEN;
        }
}
