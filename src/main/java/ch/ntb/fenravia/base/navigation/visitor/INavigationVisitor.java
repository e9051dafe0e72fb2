/*
 * Extends the map visitor with callbacks for routes, way segments and graph edges, each declared
 * to throw Exception. AbstractNavigationVisitor supplies empty default bodies for all three.
 */
package ch.ntb.fenravia.base.navigation.visitor;

import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.visitor.IMapVisitor;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

public interface INavigationVisitor extends IMapVisitor
{
    public void VisitRoute(Route visitEl) throws Exception;
    public void VisitWaySegment(MapWaySegment visitEl) throws Exception;
    public void VisitGraphEdge(GraphEdge visitEl) throws Exception;
}
