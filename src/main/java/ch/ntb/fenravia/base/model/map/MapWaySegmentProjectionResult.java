/*
 * Holds what MapWaySegment.projectToSegment returns: the segment, the projected point and its
 * distance from the projected location.
 */
package ch.ntb.fenravia.base.model.map;

public class MapWaySegmentProjectionResult {
    public MapWaySegment waySegment;
    public MapPoint mapPoint;
    /**
     * Grows by the distance to the nearer segment end when the projection falls outside the
     * segment.
     */
    public double distance;
    
    public MapPoint getMapPoint() {
    	return mapPoint;
    }
    
    public double getDistance() {
    	return distance;
    }
    
    public MapWaySegment getWaySegment() {
    	return waySegment;
    }
    
    public String toString() {
    	return waySegment.toString() + "; W(" + waySegment.getOwner().getWayName() + "); "+ distance + "[m]";
    }
}
