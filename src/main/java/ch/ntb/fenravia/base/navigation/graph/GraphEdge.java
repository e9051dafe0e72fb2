/*
 * Holds one directed stretch of a map way as an ordered list of segments, adding each segment's
 * length to the total as it is added. Start and end points come from the first and last segment.
 * It also renders a compact debug string, classifies the turn into a following edge and builds a
 * reversed copy. getGraphString and calculateNavigationDirection assume a set way and at least one
 * segment.
 */
package ch.ntb.fenravia.base.navigation.graph;

import android.graphics.Path;

import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.navigation.step.NavigationStepType;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;
import ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GraphEdge {

	private double length = 0.0;
	// 45 degrees in radians
	private double minAngleAhead = Math.PI / 4;
	private MapWay way;
	private boolean isReversed = false;
	
	private List<MapWaySegment> segments;
	
	public GraphEdge() {
		segments = new ArrayList<MapWaySegment>();
	}
	
	public void addSegment(MapWaySegment segment) {
		segments.add(segment);
		this.length += segment.length();
	}
	
	public void addFirstSegment(MapWaySegment segment) {
		// Prepends the segment, so it supplies the edge's new start point.
		segments.add(0, segment);
		this.length += segment.length();
	}
	
	public Collection<MapWaySegment> getSegments() {
		// The view is read-only, so additions must go through addSegment or addFirstSegment, which
		// keep the length in step.
		return Collections.unmodifiableCollection(segments);
	}
	
	public void setWay(MapWay way) {
		this.way = way;
	}
	
	public MapWay getWay() {
		return way;
	}
	
	public boolean isReversed() {
		return isReversed;
	}
	
	public double getLength() {
		return length;
	}
	
	public MapPoint getStartPoint() {
		return segments.size() > 0 ? segments.get(0).getStartPoint() : null;
	}
	
	public MapPoint getEndPoint() {
		return segments.size() > 0 ? segments.get(segments.size() - 1).getEndPoint() : null;
	}

	public void accept(INavigationVisitor visitor) throws Exception {
		visitor.VisitGraphEdge(this);
	}

	public void accept(BoundingBoxCalculatorVisitor boundingBoxCalculatorVisitor) {
		boundingBoxCalculatorVisitor.visitGraphEdge(this);
	}
	
	public MapWaySegment getFirstSegment() {
		return segments.size() > 0 ? segments.get(0) : null;
	}
	
	public MapWaySegment getLastSegment() {
		return segments.size() > 0 ? segments.get(segments.size()-1) : null;
	}

	/**
	 * check if the given segment is one of the segments of this edge
	 * @param segment segment to check
	 * @return true if is part of this edge
	 */
	public boolean containsSegment(MapWaySegment segment) {
		return segment == null ? false : segments.contains(segment);
	}
	
	@Override
	public String toString() {
		return "(" + getGraphString(true) + ")";
	}
	
	public String getGraphString(boolean withStart) {
		String type;
		String s;
		if(getWay().isLift()) {
			type = "li|";
		} else {
			type = "ro|";
		}
		String name;
		if(isReversed()) {
			s = "re|";
		} else {
			s = "|";
		}
		name = getWay().getWayName();
		// Connection names override the way name, and a POI connection overrides a plain
		// connection; for example, a non-lift, non-reversed edge from id 5 to id 9 on way Main
		// with length 123.7 gives 5|9|'Main'|ro||123| followed by the average speed.
		if(getWay().isConnection()) {
			name = "ec";
		}
		if(getWay().isPoiConnection()) {
			name = "ecp";
		}
		
		StringBuilder edge = new StringBuilder();
		if (withStart) {
			edge.append(getStartPoint().getId() + "|");
		}
		edge.append(getEndPoint().getId() + "|");
		edge.append("'" + name + "'|");
		edge.append(type + s);
		int lengthTmp = (int)getLength();
		edge.append(lengthTmp + "|");
		edge.append(getWay().getWayAverageSpeed());
		
		return edge.toString();
	}
	
	public NavigationStepType calculateNavigationDirection(GraphEdge to) {
		
		MapWaySegment fromSegment = getLastSegment();
		MapWaySegment toSegment = to.getFirstSegment();
		
		Path.Direction dir = fromSegment.calculateDirection(toSegment);
		double angle = fromSegment.calculateAngle(toSegment);
		
		// Same way is checked by identity; a turn under 45 degrees counts as ahead, and a same-way
		// turn that is neither CW nor CCW falls through to the switch below and ends as _UNKNOWN.
		if(getWay() == to.getWay()) {
			if(angle < minAngleAhead) {
				return NavigationStepType._AHEADSAME;
			}
			
			switch (dir) {
			case CCW:
				return NavigationStepType._LEFTSAME;
			case CW:
				return NavigationStepType._RIGHTSAME;
			default:
				break;
			}
		}
		
		NavigationStepType type;
		
		switch (dir) {
		case CCW:
			type = NavigationStepType._LEFTDIFFERENT;
			break;
		case CW:
			type = NavigationStepType._RIGHTDIFFERENT;
			break;
		default:
			type = NavigationStepType._UNKNOWN;
			break;
		}
		
		return type;
	}
	
	public GraphEdge reverse() {
		int index;
		MapWaySegment waySegment;
		GraphEdge reversedEdge;
		
		reversedEdge = this.createNewInstance();
		// Set to true every time, even when this edge is itself reversed.
		reversedEdge.isReversed = true;
		// Segments are copied in reverse order and each one is reversed, so the copy starts where
		// this edge ends; the way is shared and the length reused, since reversing does not change
		// it.
		for(index = this.segments.size() - 1; index >= 0; index--) {
			waySegment = this.segments.get(index);
			reversedEdge.segments.add(waySegment.reverseSegment());
		}
		reversedEdge.way = this.way;
		reversedEdge.length = this.length;
		return reversedEdge;
	}

	/**
	 * Subclasses can override this so that reverse returns their own type.
	 */
	protected GraphEdge createNewInstance() {
		return new GraphEdge();
	}
}
