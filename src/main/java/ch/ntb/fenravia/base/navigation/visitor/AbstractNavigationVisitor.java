/*
 * Gives empty bodies for the map and navigation visit callbacks, so a concrete visitor only
 * overrides the ones it needs. Each callback is declared to throw Exception. None of the defaults
 * walks into child elements, so a subclass that wants to traverse deeper must do it in its own
 * overrides.
 */
package ch.ntb.fenravia.base.navigation.visitor;

import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

public abstract class AbstractNavigationVisitor extends AbstractMapVisitor implements INavigationVisitor 
{
	public void VisitMap(FenraviaMap visitEl) throws Exception 
	{
	        
	}

	public void VisitMapWay(MapWay visitEl) throws Exception 
	{
	}

	public void VisitMapPoint(MapPoint visitEl) throws Exception 
	{
	}

	public void VisitMapPointReference(MapPointReference visitEl) throws Exception 
	{
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor#VisitRoute(ch.ntb.fenravia.base.navigation.Route)
	 */
	public void VisitRoute(Route visitEl) throws Exception {
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor#VisitWaySegment(ch.ntb.fenravia.base.model.map.MapWaySegment)
	 */
	public void VisitWaySegment(MapWaySegment visitEl) throws Exception 
	{

	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor#VisitGraphEdge(ch.ntb.fenravia.base.navigation.graph.GraphEdge)
	 */
	public void VisitGraphEdge(GraphEdge visitEl) throws Exception {
		
	}

}
