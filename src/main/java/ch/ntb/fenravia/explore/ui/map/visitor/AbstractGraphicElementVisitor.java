/*
 * Do-nothing base for graphic visitors: a subclass overrides only the callbacks it needs.
 */
package ch.ntb.fenravia.explore.ui.map.visitor;

import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapRouteGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapWayStateGraphic;

public abstract class AbstractGraphicElementVisitor implements IGraphicElementVisitor {
	@Override
	public void VisitPoint(MapPointGraphic visitEl) throws Exception { }

	@Override
	public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception {
		// A POI point is handed to VisitPoint, so a subclass that handles only plain points also
		// gets POI points.
		VisitPoint(visitEl);
	}

	/**
	 * Tour-tip POIs are not forwarded to VisitPoint and are ignored unless overridden.
	 */
	@Override
	public void VisitPointTourTipPoi(MapPointTourTipPoiGraphic visitEl) throws Exception { }

	@Override
	public void VisitRoute(MapRouteGraphic visitEl) throws Exception { }

	@Override
	public void VisitMapWayState(MapWayStateGraphic visitEl) throws Exception { }
}
