/*
 * Implements a step whose target is a single POI point instead of a graph edge. Distances are
 * straight horizontal distances from the position to the POI, time is always reported as 0, the
 * out-of-route check is off, and the step consists of one point. No edge is ever assigned, so
 * getEdge returns null for this step.
 */
package ch.ntb.fenravia.base.navigation.step;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.DistanceAndTimeToTarget;

public class NavigationStepPoi extends AbstractNavigationStep
{
    /**
     * The constructor stores this without a null check, and toString and the distance methods
     * dereference it.
     */
    MapPointPoi _navigationStepPoi;

    public NavigationStepPoi(MapPointPoi poi)
    {
        this._navigationStepPoi = poi;
    }
    
    @Override
    public String toString()
    {
        String logDescription = String.format("poi: %s", _navigationStepPoi.getPoi().getName());
        return logDescription;
    }

    @Override
    public boolean needsOutOfRouteCheck()
    {
        // A POI step is not a path along a way, so there is no route to leave.
        return false;
    }

    @Override
    public double calculateClosestDistanceToLocation(GeoLocation location)
    {
        // just calculate distance to location
        return location.calculateDistanceHorizontal(_navigationStepPoi.getPoi());
    }

    @Override
    public DistanceAndTimeToTarget calculateDistanceAndTimeToEndFromLocation(GeoLocation location)
    {
        // For MapPoints there is no info about time
        double distance = location.calculateDistanceHorizontal(_navigationStepPoi.getPoi());
        // No speed is known for a POI, so the time component is fixed at 0.
        long time = 0L;
        return new DistanceAndTimeToTarget(distance, time);
    }
    @Override
    public DistanceAndTimeToTarget calculateDistanceAndTimeFromStartToEnd()
    {
        // The step has no extent of its own, so both its length and its time are zero.
        return new DistanceAndTimeToTarget(0.0, 0L);
    }
    @Override
    public MapPoint[] getStepPoints()
    {

        // The POI itself is the only point of the step.
        MapPoint[] points =
        {
            _navigationStepPoi
        };
        return points;
    }

    public MapPointPoi getNavigationStepPoi()
    {
        return _navigationStepPoi;
    }
}
