/*
 * Result of projecting a location onto map way segments. The projections are sorted once at
 * construction, and the single-result getters all read the first entry as the best match. An empty
 * list makes those getters return null, or Double.MAX_VALUE for the distance.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResultComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapPointEvaluated {

    private List<MapWaySegmentProjectionResult> projectionResults = new ArrayList<>();
    private GeoLocation originLocation;

    public MapPointEvaluated(GeoLocation location, List<MapWaySegmentProjectionResult> projections) {
        originLocation = location;

        // Sorts the caller's list in place and keeps that same list, so the caller sees the new
        // order and any later change to the list shows up here.
        Collections.sort(projections, new MapWaySegmentProjectionResultComparator());
        projectionResults = projections;
    }

    public double getDistanceFromOriginToCalculated() {
        return projectionResults.size()>0? projectionResults.get(0).getDistance() : Double.MAX_VALUE;
    }

    public MapWaySegment getClosestSegment() {
        return projectionResults.size()>0? projectionResults.get(0).getWaySegment() : null;
    }

    /**
     * Gives the same point as getCalculatedLocation: the map point of the first projection, or
     * null when there is none.
     */
    public MapPoint getClosestPoint() {
        MapWaySegmentProjectionResult closest = getClosestProjection();
        return closest != null? closest.getMapPoint() : null;
    }

    public MapPoint getCalculatedLocation() {
        return projectionResults.size()>0? projectionResults.get(0).getMapPoint() : null;
    }

    private GeoLocation getOriginLocation(){
        return originLocation;
    }

    public List<MapWaySegmentProjectionResult> getProjectionResults() {
        return projectionResults;
    }

    public MapWaySegmentProjectionResult getClosestProjection() {
        return projectionResults.size() > 0 ? projectionResults.get(0) : null;
    }

    /**
     * True only when a first projection exists with a distance from 0 up to but excluding
     * Double.MAX_VALUE, and that projection has a segment and a map point, and the constructor
     * received a non-null origin.
     */
    public boolean isValid() {
        boolean isValid = getDistanceFromOriginToCalculated() >= 0 && getDistanceFromOriginToCalculated() < Double.MAX_VALUE;
        isValid = isValid && getClosestSegment() != null;
        isValid = isValid && getCalculatedLocation() != null;
        isValid = isValid && getOriginLocation() != null;
        return isValid;
    }
}
