/*
 * Draws a preview of the app's current route on top of the map. Each visual segment is stroked in
 * a color resolved from its way category, and only the route's first and last points are turned
 * into POI graphics. The collector from getCollector turns the current Route into graphic elements
 * through its Visit callbacks, and the drawer from getDrawer renders them onto a Canvas. While
 * attached, the view listens for currentRouteChangedEvent and rebuilds its graphics on each one.
 * It offers no touch selection.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.drawer.PoiDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapRouteGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapRouteGraphic.MapRouteSegmentGraphic;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapViewRoutePreviewOverlay extends AbstractMapViewOverlay {
	/**
	 * Unscaled stroke width in pixels; VisitRoute also uses it as the lower bound for the scaled
	 * width.
	 */
	private float baseLineWidth;

	public MapViewRoutePreviewOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MapViewRoutePreviewOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapViewRoutePreviewOverlay(Context context) {
		super(context);
		init();
	}

	protected void init() {
		super.init();
		IResourceProvider rsp = getResourceProvider();
		// Looks up route_stroke_width through the resource provider and passes 5 dp, converted to
		// pixels, as the default value.
		baseLineWidth = getResourceProvider().getDimenR("route_stroke_width", rsp.dpToPx(5));
	}

	/**
	 * Subscribing only while attached keeps a detached view from redrawing on route changes.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Receive subscribed events.
		registerNotifications();
	}

	/**
	 * Unsubscribes on detach so the notification center no longer calls this view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Unregister global events.
		unregisterNotifications();
	}

	@Override
	protected MapOverlayDrawer getDrawer(Canvas c) {
		// A new drawer is built on every call, so its per-route fields never carry over between
		// draws.
		return new PoiAndRoutePreviewDrawer(c);
	}

	@Override
	protected MapOverlayCollector getCollector() {
		return new RoutePreviewGraphicCollector();
	}

	@Override
	protected MapOverlaySelector getSelector(MotionEvent event) {
		// no selector needed.
		return null;
	}

	/**
	 * Collects graphics for the current route only while a current map exists; a null route yields
	 * no elements.
	 */
	class RoutePreviewGraphicCollector extends MapOverlayCollector {
		@Override
		public void collect() {

			if (AppContext.instance().hasCurrentMap()) {
				// add current route
				Route currentRoute = AppContext.instance().getCurrentRoute();
				if (currentRoute != null) {
					try {
						// Any exception raised while the route is visited is logged with an empty
						// message and ends collection there, without reaching the caller.
						currentRoute.accept(this);
					} catch (Exception ex) {
						FenraviaLog.e(ex, "");
					}
				}
			}
		}

		/**
		 * Wraps the visited POI point in a graphic and appends it to the collected elements.
		 */
		public void VisitMapPointPoi(MapPointPoi visitEl) throws Exception {
			MapPointPoiGraphic grPoint = new MapPointPoiGraphic();
			grPoint.setGraphicModel(visitEl);
			collectedGraphicElements.add(grPoint);

		}

		public void VisitRoute(Route visitEl) throws Exception {
			MapRouteGraphic grRoute = new MapRouteGraphic();
			grRoute.setGraphicModel(visitEl);
			collectedGraphicElements.add(grRoute);

			// Only the first and the last point of the route are added
			MapPoint ptFirst = null, ptLast = null;
			// One pass keeps the first point in ptFirst and overwrites ptLast with every later
			// one, so ptLast ends on the final point. Example: [A, B, C] gives A and C; a single
			// point [A] leaves ptLast null and adds one marker; a null or empty list adds none.
			if (visitEl != null && visitEl.getPoints() != null) {
				Iterator<MapPoint> iter = visitEl.getPoints().iterator();
				while (iter.hasNext()) {
					if (ptFirst == null) {
						ptFirst = iter.next();
					} else {
						ptLast = iter.next();
					}
				}
			}

			if (ptFirst != null) {
				ptFirst.accept(this);
			}
			if (ptLast != null) {
				ptLast.accept(this);
			}
		}
	}

	/**
	 * The fields below are only meaningful during a single VisitRoute call. That method is
	 * synchronized on the drawer, so two concurrent calls cannot share the lists.
	 */
	class PoiAndRoutePreviewDrawer extends PoiDrawer {
		private Map<String, Integer> colorMap;
		private ArrayList<Integer> colors;
		private boolean firstSegment;
		private Path path;
		private ArrayList<Path> paths;
		/**
		 * liftColor colors lift segments themselves. afterLiftColor is reset on each route to the
		 * first ordered category's color, and it colors uncategorized segments whose neighbor
		 * search reaches a lift first.
		 */
		private int liftColor = MapWay.DEFAULT_WAY_COLOR;
		private int afterLiftColor = MapWay.DEFAULT_WAY_COLOR;

		public PoiAndRoutePreviewDrawer(Canvas c) {
			super(c);

			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setDither(true);
			paint.setAntiAlias(true);
		}

		/**
		 * Walks backward from segmentIdx to 0 and returns the first category color it finds. If it
		 * reaches a lift first, it returns afterLiftColor. Integer.MAX_VALUE means nothing was
		 * found or the index is out of range.
		 */
		private int findPreviousColor(int segmentIdx, List<MapRouteSegmentGraphic> segments) {
			int color = Integer.MAX_VALUE;
			if ((0 <= segmentIdx) && (segmentIdx < segments.size())) {
				for (int j = segmentIdx; 0 <= j; --j) {
					MapRouteSegmentGraphic segment = segments.get(j);
					if (colorMap.containsKey(segment.way.getWayCategory())) {
						color = colorMap.get(segment.way.getWayCategory()).intValue();
						return color;
					} else {
						if (segment.way.isLift()) {
							return afterLiftColor;
						}
					}
				}
			}
			return color;
		}

		/**
		 * Mirrors findPreviousColor but walks forward to the end of the list, with the same lift
		 * rule and the same Integer.MAX_VALUE not-found value.
		 */
		private int findNextColor(int segmentIdx, List<MapRouteSegmentGraphic> segments) {
			int color = Integer.MAX_VALUE;
			if ((0 <= segmentIdx) && (segmentIdx < segments.size())) {
				for (int j = segmentIdx; j < segments.size(); ++j) {
					MapRouteSegmentGraphic segment = segments.get(j);
					if (colorMap.containsKey(segment.way.getWayCategory())) {
						color = colorMap.get(segment.way.getWayCategory()).intValue();
						return color;
					} else {
						if (segment.way.isLift()) {
							return afterLiftColor;
						}
					}
				}
			}
			return color;
		}

		/**
		 * Order of resolution: the segment's own category color, then liftColor for a lift, then
		 * the nearest color backward, then forward, then MapWay.DEFAULT_WAY_COLOR. Example: for
		 * [red, unknown, lift], index 1 gets red from the backward search. For [unknown, lift],
		 * index 0 finds nothing backward, and the forward search stops at the lift and returns
		 * afterLiftColor.
		 */
		private int getColor(int segmentIdx, List<MapRouteSegmentGraphic> segments) {
			int color = Integer.MAX_VALUE;
			if ((0 <= segmentIdx) && (segmentIdx < segments.size())) {
				MapRouteSegmentGraphic segment = segments.get(segmentIdx);
				if (colorMap.containsKey(segment.way.getWayCategory())) {
					color = colorMap.get(segment.way.getWayCategory()).intValue();

				} else if (segment.way.isLift()) {
					color = liftColor;

				} else {
					color = findPreviousColor(segmentIdx, segments);
					if (color == Integer.MAX_VALUE) {
						color = findNextColor(segmentIdx, segments);
					}
				}
			}
			if (color == Integer.MAX_VALUE) {
				color = MapWay.DEFAULT_WAY_COLOR;
			}
			return color;
		}

		private int getSimpleColor() {
			// Uses the first ordered category name; an empty list makes get(0) throw
			// IndexOutOfBoundsException.
			String simplestCat = getFenraviaConfiguration().getOrderedTrackCategoryNames().get(0);
			int color = getFenraviaConfiguration().getCategoryColor(simplestCat);
			return color;
		}

		@Override
		public synchronized void VisitRoute(MapRouteGraphic visitEl) throws Exception {

			// The color settings are read again on each route draw, so configuration changes show
			// up at the next redraw.
			colorMap = getFenraviaConfiguration().getCategoryColorMap();
			afterLiftColor = getSimpleColor();

			paths = new ArrayList<Path>();
			colors = new ArrayList<Integer>();
			firstSegment = true;

			//
			// Set the Stroke Width based on a basis stroke width depending on the resolution and the
			// scaling factor of the map
			//
			float pathLineWidth = baseLineWidth;
			// Example: a 10 px base at scale 0.5 gives 5 px, which the check below raises back to
			// 10 px; at scale 2 it gives 20 px.
			pathLineWidth = pathLineWidth * getScaleFactor();

			// Control that worst case the route is visible, in the same size of the baseLineWidth
			if (pathLineWidth < baseLineWidth) {
				pathLineWidth = baseLineWidth;
			}

			paint.setStrokeWidth(pathLineWidth);

			List<MapRouteSegmentGraphic> segments = visitEl.getVisualSegments();
			for (int i = 0; i < segments.size(); ++i) {
				MapRouteSegmentGraphic seg = segments.get(i);

				int color = getColor(i, segments);
				// Each segment gets its own Path so it can carry its own color. Resetting
				// firstSegment on every iteration makes each path begin with a moveTo at the
				// segment start, followed by a lineTo to its end.
				this.path = new Path();
				paths.add(path);
				colors.add(color);
				firstSegment = true;

				if (firstSegment) {
					firstSegment = false;
					path.moveTo(seg.sx, seg.sy);
				}
				path.lineTo(seg.ex, seg.ey);
			}
			// All paths are built before any is drawn. They are then drawn in segment order, so
			// where segments overlap, later ones paint over earlier ones.
			for (int i = 0; i < paths.size(); ++i) {
				int color = colors.get(i).intValue();
				Path p = paths.get(i);
				paint.setColor(color);
				canvas.drawPath(p, paint);
			}
			// Releases the per-route lists once drawing is done; the next VisitRoute creates them
			// again.
			path = null;
			paths = null;
			colors = null;
		}
	}

	@Override
	public void notify(FenraviaNotification notify) {
		String notId = notify.getId();
		Object o = notify.getInfo();
		// A wrapped notification carries its real id and argument inside NotificationArgs, so the
		// id is unwrapped before matching.
		if (o instanceof NotificationArgs) {
			NotificationArgs notArgs = (NotificationArgs) o;
			notId = notArgs.getId();
			o = notArgs.getArg();
		}

		// Other ids are ignored. Any failure during the redraw is logged here instead of being
		// thrown back to the sender.
		try {
			if (notId.equals("currentRouteChangedEvent")) {
				renewPointsAndRedrawView(false);
            }
		} catch (Throwable ex) {
			FenraviaLog.e(ex, "");
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Clears this view's existing registrations before subscribing again.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
	}
}
