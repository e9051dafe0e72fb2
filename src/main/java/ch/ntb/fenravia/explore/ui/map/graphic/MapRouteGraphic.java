/*
 * Screen-space view of a navigation route: update walks every edge of the route and every map-way
 * segment of each edge, projecting both segment ends through the view matrix into a flat list of
 * segment graphics. Readers get a snapshot copy of that list, and both methods are synchronized so
 * a reader never sees a list that update is still rebuilding.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import android.graphics.Matrix;

import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MapRouteGraphic extends GraphicElement<Route> {

	private List<MapRouteSegmentGraphic> visualSegments;

	public MapRouteGraphic(){
		this.visualSegments = new LinkedList<MapRouteSegmentGraphic>();
	}
	
	@Override
	public void update(Matrix viewMatrix) {
		update(this.getGraphicModel(), viewMatrix);

	}

	@Override
	public synchronized void update(Route modelElement, Matrix viewMatrix) {
		// The list is cleared first, so a null model leaves no segments and no segments from an
		// earlier route survive.
		this.visualSegments.clear();
		this.setGraphicModel(modelElement);
		
		if(getGraphicModel() != null)
		{
			for (GraphEdge edge : modelElement.getEdges()) {
				for (MapWaySegment segment : edge.getSegments()) {
					MapRouteSegmentGraphic segmentGraphic = new MapRouteSegmentGraphic();
					// The owning way is kept so each projected segment can be traced back to its
					// way.
					segmentGraphic.way = segment.getOwner();
					
					// Start point
					float[] calculatedPoints = {
							segment.getStartPoint().getMapX(),
							segment.getStartPoint().getMapY()
					};
					viewMatrix.mapPoints(calculatedPoints);	
					segmentGraphic.sx = calculatedPoints[0];
					segmentGraphic.sy = calculatedPoints[1];
					
					// End point
					calculatedPoints = new float[]{
							segment.getEndPoint().getMapX(),
							segment.getEndPoint().getMapY()
					};
					viewMatrix.mapPoints(calculatedPoints);	
					segmentGraphic.ex = calculatedPoints[0];
					segmentGraphic.ey = calculatedPoints[1];
					
					visualSegments.add(segmentGraphic);
				}
			}

		}

	}
	

	@Override
	public void accept(IGraphicElementVisitor visitor) throws Exception {
		visitor.VisitRoute(this);
	}
	
	public  synchronized List<MapRouteSegmentGraphic> getVisualSegments()
	{
		// Copying into a new list and wrapping it read-only lets callers iterate while a later
		// update replaces the contents.
		return Collections.unmodifiableList(new ArrayList<MapRouteSegmentGraphic>(visualSegments));
	}
	
	/**
	 * Holds one projected segment: start (sx, sy) and end (ex, ey) in screen coordinates, plus the
	 * way it belongs to.
	 */
	public class MapRouteSegmentGraphic
	{
		public float sx;
		public float sy;
		public float ex;
		public float ey;
		public MapWay way;
	}

}
