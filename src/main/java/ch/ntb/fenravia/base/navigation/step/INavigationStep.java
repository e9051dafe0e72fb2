/*
 * Defines the contract for one step of a route. The geometric queries relate a position to the
 * step: its projection, its closest distance, and the distance and time to its end. The properties
 * carry the speech distance window, the graph edge, the turn type toward the next edge and the
 * display detail.
 */
package ch.ntb.fenravia.base.navigation.step;

import android.location.Location;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.navigation.DistanceAndTimeToTarget;
import ch.ntb.fenravia.base.navigation.NavigationStepDetail;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

public interface INavigationStep
{
    ////////////////////////////////////////////////////////////////////////////////////
    // methods
    ////////////////////////////////////////////////////////////////////////////////////
    MapWaySegmentProjectionResult calculateProjectionOnStepWithLocation(Location location);

    /**
     * Implementations in this package may return null when there is nothing to project onto.
     */
    MapWaySegmentProjectionResult calculateProjectionOnStepWithLocation(GeoLocation location);
    
    /**
     * Shown implementations return null when no projection is found; the POI step returns its
     * direct distance with a time of 0.
     */
    DistanceAndTimeToTarget calculateDistanceAndTimeToEndFromLocation(GeoLocation location);
    
    DistanceAndTimeToTarget calculateDistanceAndTimeFromStartToEnd();
    
    /**
     * Tells callers whether moving away from this step should count as leaving the route.
     */
    boolean needsOutOfRouteCheck();
    
    /**
     * Shown implementations return Double.MAX_VALUE when no distance can be measured.
     */
    double calculateClosestDistanceToLocation(GeoLocation location);
    
    /**
     * Returns two points for edge steps, one point for POI steps, and null in the abstract base
     * class.
     */
    MapPoint[] getStepPoints();



    ////////////////////////////////////////////////////////////////////////////////////
    // properties
    ////////////////////////////////////////////////////////////////////////////////////
    double getSpeechDistanceMax();
    void setSpeechDistanceMax(double _speechDistanceMax);

    double getSpeechDistanceMin();
    void setSpeechDistanceMin(double _speechDistanceMin);
    

    GraphEdge getEdge();

    NavigationStepType getDirectionToNextEdge();

    NavigationStepDetail getNavDetail();
    void setNavDetail(NavigationStepDetail navDetail);
}
