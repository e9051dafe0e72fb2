/*
 * Computes the bounding box of a route in map coordinates. It walks the route down to its edges,
 * then segments, then start and end points; a reference is resolved to the point it refers to, and
 * a POI is treated as a plain point. Call reset before visiting, because the initial zeros would
 * otherwise pin the minimums at or below 0. After the route is visited, visitRouteContextOverlay
 * can widen the box so that an overlay anchored at the current POI fits inside it.
 */
package ch.ntb.fenravia.base.navigation.visitor;

import android.view.ViewGroup;

import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

public class BoundingBoxCalculatorVisitor
{
	/**
	 * These start at 0 rather than at the reset values, so a box read before reset always includes
	 * the origin.
	 */
	private int xmin = 0;
	private int xmax = 0;
	private int ymax = 0;
	private int ymin = 0;


	public BoundingBoxCalculatorVisitor()
	{
		
	}
	
	public int getXmin()
	{
		return xmin;
	}
	
	public int getXmax()
	{
		return xmax;
	}

	public int getYmax()
	{
		return ymax;
	}

	public int getYmin()
	{
		return ymin;
	}
    
	public void reset()
	{
		// Minimums start at Integer.MAX_VALUE so the first point sets them. For example, after
		// reset a single point at (40, 70) gives xmin = xmax = 40 and ymin = ymax = 70.
		xmin = Integer.MAX_VALUE;
		xmax = 0;
		ymin = Integer.MAX_VALUE;
		ymax = 0;
	}
	
	public void visitRoute(Route visitEl)
	{
        for (GraphEdge edge : visitEl.getEdges()) 
        {
            edge.accept(this);
        }
	}
    
    public void visitGraphEdge(GraphEdge edge)
    {
		for (MapWaySegment segment : edge.getSegments()) 
			segment.accept(this);
    }

    public void visitMapWaySegment(MapWaySegment mapWaySegment)
    {
    	mapWaySegment.getStartPoint().accept(this);
    	mapWaySegment.getEndPoint().accept(this);
    }

    public void visitMapPointReference(MapPointReference mapPointReference)
    {
    	mapPointReference.getReferencedMapPoint().accept(this);
    }

    public void visitMapPointPoi(MapPointPoi mapPointPoi)
    {
    	visitMapPoint(mapPointPoi);
    }

    public void visitMapPoint(MapPoint visitEl)
    {
    	// Each point only widens the box, so visiting the same point twice has no further effect.
    	int x = visitEl.getMapX();
    	int y = visitEl.getMapY();
    	
    	xmin = Math.min(x, xmin);
    	xmax = Math.max(x, xmax);
    	ymin = Math.min(y, ymin);
    	ymax = Math.max(y, ymax);
    }

    // enlarges the box so that the overlay placed at the current POI fits into it
    public void visitRouteContextOverlay(ViewGroup contextOverlay, MapPoint currentPoiMapPoint, float floorMapLayoutWidth)
    {
    	if(currentPoiMapPoint!=null){
	    	// The scale is layout pixels per map unit, and dividing the overlay's pixel size by it
	    	// gives map units. For example, a layout width of 1000 over a box width of 500 gives a
	    	// scale of 2, so an overlay 300 pixels wide covers 150 map units.
	    	float fnXscale = floorMapLayoutWidth / (xmax-xmin);
			float fnYscale = floorMapLayoutWidth / (ymax-ymin);
			int width = (int)(contextOverlay.getWidth() / fnXscale);
			int height = (int)(contextOverlay.getWidth() / fnYscale);
	      	// Horizontally the box grows by half the overlay width on each side of the POI;
	      	// vertically only ymax grows, by a full overlay height past the POI.
	      	xmin = Math.min(currentPoiMapPoint.getMapX() - width / 2, xmin);
	      	xmax = Math.max(currentPoiMapPoint.getMapX() + width / 2, xmax);
	      	ymax = Math.max(currentPoiMapPoint.getMapY() + height, ymax);
    	}
    }
}
