/*
 * Declares one callback per map element type: the map, its ways, plain points, POI points and
 * point references. Each callback may throw any Exception, which the code driving the visit must
 * handle.
 */
package ch.ntb.fenravia.base.model.visitor;

import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;

/**
 * Implement visitor pattern for models map class and sub objects.
 *
 */
public interface IMapVisitor {

    void VisitMap(FenraviaMap mapRegion) throws Exception;

    void VisitMapPoint(MapPoint mapPoint) throws Exception;

    void VisitMapPointPoi(MapPointPoi mapPointPoi) throws Exception;

    void VisitMapPointReference(MapPointReference mapPointReference) throws Exception;

    void VisitMapWay(MapWay slope) throws Exception;

}
