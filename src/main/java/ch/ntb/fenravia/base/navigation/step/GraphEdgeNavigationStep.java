/*
 * Implements a step that follows one graph edge made of way segments. A position is projected onto
 * every segment, and the projection the comparator orders first is used as the position on the
 * step. The distance to the end adds the rest of the projected segment to the full length of every
 * later segment, and time divides each length by the way's average speed and passes the result
 * through BaseGlobals.msToKmh. The out-of-route check is turned off on connection and
 * POI-connection ways, and the step's points are the edge's start and end points.
 */
package ch.ntb.fenravia.base.navigation.step;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResultComparator;
import ch.ntb.fenravia.base.navigation.DistanceAndTimeToTarget;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.util.BaseGlobals;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class GraphEdgeNavigationStep extends AbstractNavigationStep 
{

    /**
     * Only the projection and out-of-route methods check for a null edge;
     * calculateDistanceAndTimeFromStartToEnd and getStepPoints dereference it directly.
     */
    public GraphEdgeNavigationStep(GraphEdge edge)
    {
        this.edge = edge;
    }
    
    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateProjectionOnStepWithLocation(ch.ntb.fenravia.base.model.GeoLocation)
	 */
    @Override
    public MapWaySegmentProjectionResult calculateProjectionOnStepWithLocation(GeoLocation location)
    {
        MapWaySegmentProjectionResult minProjection = null;

        if (edge != null)
        {
            ArrayList<MapWaySegmentProjectionResult> projectionList = new ArrayList<MapWaySegmentProjectionResult>();
            
            // Every segment is projected, not just the nearest by some cheaper test, so the sort
            // below can compare all of them.
            for (MapWaySegment segment : edge.getSegments()) 
            {
                MapWaySegmentProjectionResult projectionResult = segment.projectToSegment(location);
                projectionList.add(projectionResult);
            }
            // An edge with no segments leaves the result null, and callers read that as "no
            // projection".
            if (projectionList.size() > 0)
            {
            	// The element the comparator orders first is taken as the step's projection.
            	Collections.sort(projectionList, new MapWaySegmentProjectionResultComparator());
            	minProjection = projectionList.get(0);
            }
        }

        return minProjection;
    }

    /* (non-Javadoc)
     * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateDistanceAndTimeToEndFromLocation(ch.ntb.fenravia.base.model.GeoLocation)
     */
    @Override
    public DistanceAndTimeToTarget calculateDistanceAndTimeToEndFromLocation(GeoLocation location)
    {
        DistanceAndTimeToTarget distanceAndTime = null;

        MapWaySegmentProjectionResult minProjection = calculateProjectionOnStepWithLocation(location);
        
        if (minProjection != null && minProjection.getWaySegment() != null)
        {
        	// Only the part of the projected segment still ahead counts: the distance from the
        	// projected point to that segment's end point.
        	double lengthOfProjectedSegment = minProjection.getMapPoint().getGeoLocation().calculateDistance(minProjection.getWaySegment().getEndPoint().getGeoLocation());
        	// The time for this partial length uses the same length-over-speed conversion that is
        	// applied to each later segment in the loop below.
        	double timeOfProjectedSegment = BaseGlobals.msToKmh(lengthOfProjectedSegment / edge.getWay().getWayAverageSpeed());

            double accumulatedDistance = lengthOfProjectedSegment;
            double estimatedTime = timeOfProjectedSegment;
            Collection<MapWaySegment> col = this.edge.getSegments();
            ArrayList<MapWaySegment> segs = IterableConverter.IterableToArraylist(col);
            // The lookup relies on equals to find the projected segment in the list, which keeps
            // the edge's iteration order; if it returns -1, only the partial segment is counted.
            int index = segs.indexOf(minProjection.getWaySegment());
            // accumulate distance and time from projected segment to last segment in step
            if (index >= 0)
            {
	            // Adds the full length and time of every segment after the projected one. For
	            // example, with segments A, B and C and a projection onto A, the totals are the
	            // rest of A plus B plus C.
	            for (int i = index + 1; i < segs.size(); i++)
		    	{
		    		MapWaySegment seg = segs.get(i);
					accumulatedDistance += seg.length();
					estimatedTime += BaseGlobals.msToKmh(seg.length() / edge.getWay().getWayAverageSpeed()); // km/h
		    	}
            }

            // Math.round on a double yields a long, which is the time argument passed here.
            distanceAndTime = new DistanceAndTimeToTarget(accumulatedDistance, Math.round(estimatedTime));
        }
        
        return distanceAndTime;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateDistanceAndTimeFromStartToEnd()
	 */
    @Override
    public DistanceAndTimeToTarget calculateDistanceAndTimeFromStartToEnd()
    {
    	double totalLength = edge.getLength();
    	// Same conversion as the per-segment sum, but applied to the whole edge length and
    	// narrowed to int.
    	int totalTime = (int) Math.round(BaseGlobals.msToKmh(totalLength / edge.getWay().getWayAverageSpeed())); // km/h
    	
    	return new DistanceAndTimeToTarget(totalLength, totalTime);
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#needsOutOfRouteCheck()
	 */
    @Override
    public boolean needsOutOfRouteCheck()
    {
        // A null edge yields false, so a step without an edge is never checked for leaving the
        // route.
        boolean bRet = (edge != null);

        if (edge != null)
        {
            // if edge is ConnectionEdge, because of GPS jumps there is no OutOfRoute Situation
            // if edge is POIConnectionEdge, because of GPS jumps there is no OutOfRoute Situation
            bRet = !edge.getWay().isConnection() && !edge.getWay().isPoiConnection();
        }
        
        return bRet;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateClosestDistanceToLocation(ch.ntb.fenravia.base.model.GeoLocation)
	 */
    @Override
    public double calculateClosestDistanceToLocation(GeoLocation location)
    {
        double distance = Double.MAX_VALUE;
        MapWaySegmentProjectionResult projResult = calculateProjectionOnStepWithLocation(location);
        
        if (projResult != null)
        {
            // The projection's distance field is the result; with no projection the
            // Double.MAX_VALUE sentinel stays.
            distance = projResult.distance;
        }

        return distance;
    }

    public MapPoint[] getStepPoints()
    {
        // Only the two end points of the edge are returned, not the points in between.
        MapPoint[] points =
        {
            edge.getStartPoint(),
            edge.getEndPoint()
        };
        return points;
    }
}
