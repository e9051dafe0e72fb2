/*
 * Gives every IMapVisitor callback an empty body, so a subclass overrides only the element types
 * it needs.
 */
package ch.ntb.fenravia.base.model.visitor;

import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;

/**
 * Abstract default implementation of IMapVisitor.
 *
 */
public abstract class AbstractMapVisitor implements IMapVisitor {

    public void VisitMap(FenraviaMap visitEl) throws Exception {
        // ignore per default
    }

    public void VisitMapWay(MapWay visitEl) throws Exception {
        // ignore per default
    }

    public void VisitMapPoint(MapPoint visitEl) throws Exception {
        // ignore per default
    }

    /**
     * POI points are passed on to VisitMapPoint. A subclass that handles plain map points
     * therefore also receives POI points, unless it overrides this method.
     */
    public void VisitMapPointPoi(MapPointPoi visitEl) throws Exception {
        VisitMapPoint(visitEl);
    }

    public void VisitMapPointReference(MapPointReference visitEl) throws Exception {
        // ignore per default
    }
}
