/*
 * Contract with one callback per map graphic kind, letting code that acts on graphics be written
 * per concrete type.
 */
package ch.ntb.fenravia.explore.ui.map.visitor;

import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapRouteGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapWayStateGraphic;

public interface IGraphicElementVisitor {
	/**
	 * Every callback declares Exception, so callers must catch or pass on any failure an
	 * implementation raises.
	 */
	void VisitPoint(MapPointGraphic visitEl) throws Exception;

	void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception;

	void VisitPointTourTipPoi(MapPointTourTipPoiGraphic pointGraphic) throws Exception;

	void VisitRoute(MapRouteGraphic visitEl)  throws Exception;

	void VisitMapWayState(MapWayStateGraphic visitEl)  throws Exception;
}
