/*
 * A route is an ordered list of graph edges plus a category label, with distance and duration
 * worked out from the edges only when first asked for. Both start at -1 to mark them as not yet
 * computed, and toString always recomputes them. The first and last edge can be looked up while
 * skipping edges whose way is a connection, and the route passes itself to visitors through two
 * accept overloads.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;
import ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor;
import ch.ntb.fenravia.base.util.BaseGlobals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Route {

	private double distance;
	private int duration;

	protected String highestCategory;

	private List<GraphEdge> edges;
	private List<MapPoint> points;
	
	/**
	 * if default constructor is used afterwards addEdgeToRoute must be called at least once
	 */
	public Route() {
		edges = new ArrayList<GraphEdge>();
		highestCategory = "";
		distance = -1;
		duration = -1;
	}
	
	/**
	 * @param edges of the route
	 * @param highestCategory highest category of the route
	 */
	public Route(List<GraphEdge> edges, String highestCategory) {
		// The given list is kept by reference rather than copied, so later changes the caller
		// makes to it show up in the route.
		this.edges = edges;
		this.distance = -1;
		this.duration = -1;
		this.highestCategory = highestCategory;
	}
	
	public void addEdgeToRoute(GraphEdge edge) {
		this.edges.add(edge);
	}
	
	protected void clearRouteEdges() {
		// A new list replaces the old one, so a list obtained earlier from getEdges keeps its
		// edges.
		this.edges = new ArrayList<GraphEdge>();
	}
	public void setHighestRouteCategory(String highestCategory) {
		this.highestCategory = highestCategory;
	}
	
	public List<GraphEdge> getEdges() {
		return this.edges;
	}
	
	public List<MapPoint> getPoints() {
		return points;
	}
	
	public GraphEdge getFirstEdge(boolean skipConnection) {
		GraphEdge edge = null;
		Iterator<GraphEdge> itr = edges.iterator();
		if(itr.hasNext()) {
			edge = itr.next();
			if (skipConnection) {
				// Moves past connection edges; if every remaining edge is a connection the result
				// is null, as it is for an empty route.
				while (edge.getWay().isConnection()) {
					if (itr.hasNext()) {
						edge = itr.next();
					} else {
						edge = null;
						break;
					}
				}
			} 
		}
		
		return edge;
	}
	
	public GraphEdge getLastEdge(boolean skipConnection) {
		GraphEdge edge;
		if( edges.size() == 0) {
			edge = null;
		} else {
			if (skipConnection) {
				GraphEdge tmp;
				edge = null;
				// Scans backwards for the last edge whose way is not a connection, and stays null
				// when every edge is a connection.
				for (int i = edges.size() - 1; i >= 0; i--) {
					tmp = edges.get(i);
					if (!tmp.getWay().isConnection()) {
						edge = tmp;
						break;
					}
				}
			} else {
				edge = edges.get(edges.size() - 1);
			}
		}
		return edge;
	}
	
	public String getHighestCategory() {
		return highestCategory;
	}
	
	public double getDistance() {
		if(distance < 0) {
			calculateDistanceAndDuration();
		}
		return distance;
	}
	
	public int getDuration() {
		if(duration < 0) {
			calculateDistanceAndDuration();
		}
		return duration;
	}

	protected void calculateDistanceAndDuration() {
		// Both are zeroed before the loop, so if an edge throws, the route reports 0 and the
		// getters do not recompute, since 0 is not below 0.
		distance = 0.0;
		duration = 0;
		double distanceToTarget = 0.0;
		double timeToTarget = 0.0;
		try {
			for(GraphEdge edge : edges) {
				distanceToTarget += edge.getLength();
				// Each edge's time is its length divided by the way's average speed, rounded to an
				// int before BaseGlobals.msToKmh converts it; the converted values are summed and
				// rounded once more after the loop.
				timeToTarget += BaseGlobals.msToKmh((int) Math.round(edge.getLength() / edge.getWay().getWayAverageSpeed()));
			}
			
			DistanceAndTimeToTarget result = new DistanceAndTimeToTarget(distanceToTarget, Math.round(timeToTarget));
			
			distance = result.getDistanceToTarget();
			duration = (int) result.getTimeToTarget();
			
		} catch (Exception e) {
			FenraviaLog.e(e, "");
		}
	}

	protected NavigationStack _navigationStack;
	public NavigationStack get_navigationStack() {
		return _navigationStack;
	}
	
	public void accept(INavigationVisitor visitor) throws Exception {
		visitor.VisitRoute(this);
	}

	public void accept(BoundingBoxCalculatorVisitor boundingBoxCalculatorVisitor) {
		boundingBoxCalculatorVisitor.visitRoute(this);
	}

	@Override
	public String toString() {
		calculateDistanceAndDuration();
		StringBuilder edgeString = new StringBuilder();
		for (GraphEdge edge : edges) {
			edgeString.append(String.format("(%s) ", edge.getGraphString(true)));
		}
		return String.format("Route( %s|%dm|%dsek ; %s)", getHighestCategory(), (long) distance, duration, edgeString.toString());
	}
}
