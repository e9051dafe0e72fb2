/*
 * Navigation route that carries tour-tip POIs as decoration steps, which are added once the base
 * route is built. On recalculation, the POIs still ahead are read back from the remaining
 * decoration steps and routed to from the current location. The route, navigation stack and
 * decoration steps are then rebuilt in that order.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.step.INavigationStep;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.util.ArrayList;
import java.util.List;

public class TourTipNavigationRoute extends NavigationRoute {
	private List<MapPointPoi> tourTipPois;
	
	public TourTipNavigationRoute(Route[] routes, List<MapPointPoi> tourTipPois, IRoutingStrategy routing, IFenraviaConfiguration config, IResourceProvider rp) {
		super(routes, routing, config, rp);
		this.tourTipPois = tourTipPois;
		buildDecorationSteps(tourTipPois);
	}
	
	public ArrayList<MapPointPoi> listTargetsInternal() {
		ArrayList<MapPointPoi> targets = new ArrayList<MapPointPoi>();
		List<INavigationStep> remainingSteps = getDecorationStack().getRemainingStepList();
		for (INavigationStep step : remainingSteps) {
			MapPoint[] stepPoints = step.getStepPoints();
			if (stepPoints != null) {
				for (MapPoint mapPoint : stepPoints) {
					if (mapPoint != null) {
						MapPointPoi currSP = MapPoint.saveCastToMapPointPoi(mapPoint);
						// Points that cast to null or carry no POI are skipped, so only real POI
						// targets are kept.
						if (currSP != null && currSP.getPoi() != null) {
							targets.add(currSP);
						}
					}
				}
			}
		}
		return targets;
	}
	
	@Override
	public boolean recalculateWithSourceLocation (MapPoint location) {
		// Targets are read from the current decoration stack before the rebuild below replaces it.
		ArrayList<MapPointPoi> targets = listTargetsInternal();
		
		Iterable<Route> multiRoutes = getRouting().findMultiTargetRoutesWithSource(location, targets);
		final Route[] routes;
		// When the routing strategy finds no routes, the array is empty and the method returns
		// false.
		if (multiRoutes == null) {
			routes = new Route[0];
		} else { 
			routes = IterableConverter.IterableToArray(multiRoutes, Route.class);
		}
		
		buildWithRoutes(routes);
		buildNavigationStack(true);
		buildDecorationSteps(targets);
		return (routes != null && routes.length > 0);
	}
	
}
