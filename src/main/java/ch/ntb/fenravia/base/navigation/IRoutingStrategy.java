package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapWaySegment;

import java.util.ArrayList;

//this is the main interface to calculate routes and evaluate/resolve map geometry
public interface IRoutingStrategy {
    /**
     * snapToClosestPoint chooses whether the result is snapped to the closest point instead of the
     * projected one.
     */
    MapWaySegment evalSegmentOnMap(GeoLocation location, boolean snapToClosestPoint);
    MapPoint evalPointOnMap(GeoLocation location);                      // evaluates the map for the closest graph vertex
    MapPointEvaluated evalPointOnMapAdvanced(GeoLocation location);

    Iterable<Route> findSingleTargetRoutesWithSource(MapPoint source, MapPointPoi target);
    Iterable<Route> findMultiTargetRoutesWithSource(MapPoint source, ArrayList<MapPointPoi> targets);       // returns a list over all routes to all target pois starting at source

    /**
     * Returns one route per category; resourceProvider supplies the resources used to build each
     * NavigationRoute.
     */
    Iterable<NavigationRoute> findCategoryRoutesToTarget(MapPointPoi target, MapPoint source, IResourceProvider resourceProvider);
    Iterable<NavigationRoute> findCategoryRoutesToTargetPoi(PointOfInterest target, GeoLocation source, IResourceProvider resourceProvider);
    NavigationRoute findMultiTargetRouteAroundTour(TourTip tour, MapPoint source, IResourceProvider resourceProvider);

    /**
     * Rebuilds the routing state from the map; matrixSize is passed through to the implementation.
     */
    void updateWithMap(FenraviaMap map, IFenraviaConfiguration configuration, float matrixSize);
}
