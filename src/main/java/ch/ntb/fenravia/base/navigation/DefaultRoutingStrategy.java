package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResultComparator;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProvider;
import ch.ntb.fenravia.base.model.map.util.MapKnotsCollectorVisitor;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.datastructures.AdjacencyListGraph;
import net.datastructures.Edge;
import net.datastructures.Graph;
import net.datastructures.Vertex;

/**
 * Default implementation of the routing strategy interface
 */
public class DefaultRoutingStrategy implements IRoutingStrategy {
	
	private IFenraviaConfiguration configuration;
	
	// Range in meter, where closest segments are searched to a given location
	private float closestSegmentRangeInMeter;	

	// provides fast access to map segments
	private MapWaySegmentProvider segmentProvider; 
	
	// temporary edges (needed to add points on ways)
	private List<Edge<GraphEdge>> tempGraphEdges;
	
	// temporary points (needed to add points on ways)
	private TreeMap<Long,List<MapWay>> tempPointIdToMapWays;
	
	// our simple graph structure
	private AdjacencyListGraph<MapPoint,GraphEdge> graph;
	
	// simplified map with all map knots which are part of the directed graph
	// containing the same instances of map points as the map
	private Map<Long,MapPoint> graphKnots;
	
	// hash map from vertex map point ids to vertex instance (mapping needed
	// to find vertex instance fast)
	private TreeMap<Long,Vertex<MapPoint>> vertexMap;
	
	// hash map from map point ids to ways that connect to the point
	// a point may have multiple ways so we need an array of ways
	private TreeMap<Long,List<MapWay>> pointIdToMapWays;
	
	// compatible to tempGraphEdges (added POI edges, needed to remove POI edges
	// again from graph)
	private List<Edge<GraphEdge>> poiGraphEdges;

	public DefaultRoutingStrategy(IFenraviaConfiguration configuration) {
		this(null, configuration);
	}
	
	public DefaultRoutingStrategy(FenraviaMap map, IFenraviaConfiguration configuration) {
		this.configuration = configuration;
		// Default search range of 100 meters for closest segments.
		updateWithMap(map, configuration, 100.0f);
	}
	
	@Override
	public void updateWithMap(FenraviaMap map, IFenraviaConfiguration configuration, float closestSegmentRangeInMeter) {
		this.configuration = configuration;
		this.closestSegmentRangeInMeter = closestSegmentRangeInMeter;
		tempGraphEdges = new ArrayList<Edge<GraphEdge>>();
		tempPointIdToMapWays = new TreeMap<Long,List<MapWay>>();
		graph = new AdjacencyListGraph<MapPoint,GraphEdge>();
		graphKnots = new TreeMap<Long,MapPoint>();
		vertexMap = new TreeMap<Long,net.datastructures.Vertex<MapPoint>>();
		pointIdToMapWays = new TreeMap<Long,List<MapWay>>();
		poiGraphEdges = new ArrayList<Edge<GraphEdge>>();
		// Without a map the provider and graph are null; the evaluation methods then return null
		// and routing returns no routes.
		if (map == null) {
			segmentProvider = null;
			graph = null;
		} else {
			// initialize default instances
			List<GraphEdge> graphEdges = new ArrayList<GraphEdge>();
			segmentProvider = new MapWaySegmentProvider(map);
			
			// collect map points for graph
			MapKnotsCollectorVisitor collector = new MapKnotsCollectorVisitor();
			collector.collect(map);
			
			// map knots are used as graph knots
			graphKnots = collector.getKnots();
	
			// iterate through the map knots and add them to the graph
			for (MapPoint mapPoint : graphKnots.values()) {
				Vertex<MapPoint> vertex = graph.insertVertex(mapPoint);
				vertexMap.put(mapPoint.getId(), vertex);
			}
			
			// now collect edges between knots as graph edges
			for (MapWay way : map.getMapWays()) {
				
				// Check if the way contains at least two waypoints
				if (way.getWayPoints().size() >= 2) {
					GraphEdge currentEdge = new GraphEdge();
					currentEdge.setWay(way);
					graphEdges.add(currentEdge);
					MapPoint previousMapPoint = null;
					
					// iterate the way points
					for (MapPointReference reference : way.getWayPoints()) {
						MapPoint mapPoint = reference.getReferencedMapPoint();
						
						// add the way to the points first
						addToMap(pointIdToMapWays, mapPoint.getId(), way);
						
						// check if we already have iterated over an edge (means we have
						// a previous map point to do stuff with it)
						if (previousMapPoint != null) {
							// we have an edge between previousMapPoint and currentMapPoint
							MapPoint startPoint = previousMapPoint;
							// A new GraphEdge is started whenever an inner point of the way is a
							// knot, so each graph edge spans knot to knot; e.g. a way A-b-C-d-E
							// with knots A, C, E gives edges A-C and C-E.
							MapPoint endPoint = mapPoint;
							MapWaySegment segment = segmentProvider.findSegmentWithWay(way, startPoint, endPoint);
							if (segment != null) {
								currentEdge.addSegment(segment);
							} else {
								FenraviaLog.e("%s", "what the hell is going on here?");
							}
							// check if end point is in graph map (made of map map points)
							if (vertexMap.containsKey(endPoint.getId())) {
								// if this also is not the end of the way
								// we need an new graph edge
								if (endPoint != way.getEndPoint()) {
									currentEdge = new GraphEdge();
									currentEdge.setWay(way);
									graphEdges.add(currentEdge);
								}
							}
						}
						previousMapPoint = mapPoint;
					}
				}
			}
			// add graph edges finally to graph and set directionality
			// also add reversed edges to quick access segment provider
			for (GraphEdge graphEdge : graphEdges) {
				// Reversed edges are registered in the segment provider so searches can also find
				// segments in the opposite direction; updateArrays must follow all additions.
				List<Edge<GraphEdge>> edges = addToGraph(graphEdge, graphEdge.getWay().isBidirectional());
				for (Edge<GraphEdge> edge : edges) {
					if (edge.element().isReversed()) {
						for (MapWaySegment reversedSegment : edge.element().getSegments()) {
							segmentProvider.addSegment(reversedSegment);
						}
					}	
				}
			}
			
			// Called once after all segments are added, so the provider's indexes include the
			// reversed segments.
			segmentProvider.updateArrays();
		}
	}
	
	@Override
	public MapPoint evalPointOnMap(GeoLocation geoLocation) {
		MapPoint res = null;
		if (segmentProvider == null) {
			return null;
		} else {
			MapPointEvaluated evalMapPoint = evalPointOnMapAdvanced(geoLocation);
			if (evalMapPoint.getClosestProjection() != null) {
				res = evalMapPoint.getClosestProjection().getMapPoint();
			}
		}
		return res;
	}
	
	@Override
	public MapPointEvaluated evalPointOnMapAdvanced(GeoLocation geoLocation) {
		if (segmentProvider == null) {
			return null;
		} else {
			List<MapWaySegmentProjectionResult> projections = evalProjectionOnMap(geoLocation, false);
			return new MapPointEvaluated(geoLocation, projections);
		}
	}
	
	@Override
	public MapWaySegment evalSegmentOnMap(GeoLocation geoLocation, boolean skipConnections) {
		if (segmentProvider == null) {
			return null;
		} else {
			MapPointEvaluated result = evalPointOnMapAdvanced(geoLocation);
			return result.getClosestSegment();
		}
	}

	@Override
	public Iterable<Route> findSingleTargetRoutesWithSource(MapPoint source, MapPointPoi target) {
		return findRoutesInternal(source, target, new RouteFinderDijkstra(configuration));
	}

	@Override
	public Iterable<Route> findMultiTargetRoutesWithSource(MapPoint source, ArrayList<MapPointPoi> pathTargets) {

		// An empty target list yields an empty result instead of a route.
		if(pathTargets.size() < 1){
			FenraviaLog.e("At least one target is needed");
			return new ArrayList<Route>();
		}

		ArrayList<GraphEdge> allEdges = new ArrayList<>();

		// get category names
		List<String> categories = configuration.getOrderedTrackCategoryNames();
		// Categories are ordered with the highest first; an empty string is used when none are
		// configured, whose indexOf is -1 so any found category replaces it.
		String highestCategory = categories.size() > 0 ? categories.get(0) : "";

		// Iterate waypoints
		ArrayList<Route> singleRoutes = new ArrayList<Route>();
		for (int i = 0; i < pathTargets.size(); i++) {
			Iterable<Route> routesIterable;
			ArrayList<Route> routes;

			MapPointPoi target = MapPoint.saveCastToMapPointPoi(pathTargets.get(i));
			// Legs are routed one after another, each starting at the previous target, and any
			// failed leg aborts the whole result.
			routesIterable = findRoutesInternal(source, target, new ShortestRouteFinderDijkstra(configuration));

			// Check for valid routes
			routes = IterableConverter.IterableToArraylist(routesIterable);
			if (routes == null || routes.size() < 1) {
				FenraviaLog.e("Can not find route to poi (%s).", target.getPoi());
				return new ArrayList<Route>();
			}

			Route route = routes.get(0);

			// track categories
			if (categories.indexOf(route.highestCategory) > categories.indexOf(highestCategory)) {
				highestCategory = route.highestCategory;
			}

			singleRoutes.add(route);
			allEdges.addAll(route.getEdges());

			// set new start point for next routing
			source = target;
		}

		ArrayList<GraphEdge> routeEdges = new ArrayList<>();
		Vertex<MapPoint> previousVertex = null;

		int indexOfEdge = 0;
		// Joins the edges of all legs into one chain, replacing each edge after the first by a
		// graph edge between the same vertices so temporary POI edges removed after routing are
		// not kept.
		while (indexOfEdge < allEdges.size()) {
			GraphEdge currentEdge = allEdges.get(indexOfEdge);
			MapPoint startPoint = currentEdge.getStartPoint();
			MapPoint endPoint = currentEdge.getEndPoint();
			if (indexOfEdge == 0) {
				routeEdges.add(currentEdge);
				previousVertex = vertexMap.get(endPoint.getId());
			} else {
				Vertex<MapPoint> currentVertex = vertexMap.get(endPoint.getId());
				if (previousVertex == null) {
					previousVertex = vertexMap.get(startPoint.getId());
				} else if (previousVertex == currentVertex || previousVertex == null || currentVertex == null) {
					// current edge is already contained or not part of the graph.
					// do nothing, just to be safe ...
				} else {
					// find matching edge the "directed way", no turn to old edge is allowed
					GraphEdge foundEdge = null;
					List<Edge<GraphEdge>> outEdges = findOutEdges(previousVertex, currentVertex);
					// With several parallel edges the one matching the current edge's way is
					// preferred: name first, then category, then type; the placeholder strings
					// keep null fields from matching.
					if (outEdges.size() == 1) {
						foundEdge = outEdges.get(0).element();
					} else {
						// try to preserve as much properties from the current routing edge as
						// a preselection. otherwise use the last element as it is.
						GraphEdge elementWithRightName = null;
						GraphEdge elementWithRightType = null;
						GraphEdge elementWithRightCategory = null;
						for (Edge<GraphEdge> outEdge : outEdges) {
							GraphEdge edgeElement = outEdge.element();
							MapWay currentEdgeWay = currentEdge.getWay();
							String currentEdgeName = (currentEdgeWay.getWayName() != null) ? currentEdgeWay.getWayName() : "unknown_name_should_not_match!";
							String currentEdgeType = (currentEdgeWay.getWayType() != null) ? currentEdgeWay.getWayType() : "unknown_type_should_not_match!";
							String currentEdgeCategory = (currentEdgeWay.getWayCategory() != null) ? currentEdgeWay.getWayCategory() : "unknown_category_should_not_match!";
							if (edgeElement != null && currentEdgeName.compareTo(edgeElement.getWay().getWayName()) == 0) {
								elementWithRightName = edgeElement;
							}
							if (edgeElement != null && currentEdgeType.compareTo(edgeElement.getWay().getWayType()) == 0) {
								elementWithRightType = edgeElement;
							}
							if (edgeElement != null && currentEdgeCategory.compareTo(edgeElement.getWay().getWayCategory()) == 0) {
								elementWithRightCategory = edgeElement;
							}
						}

						if (elementWithRightName != null) {
							foundEdge = elementWithRightName;
						} else if (elementWithRightCategory != null) {
							foundEdge = elementWithRightCategory;
						} else {
							foundEdge = elementWithRightType;
						}
					}

					if (foundEdge != null) {
						routeEdges.add(foundEdge);
					} else {
						FenraviaLog.e("no edge found! should never happen! check situation for edge: %s and targets: %s", currentEdge.toString(), pathTargets.toString());
					}
				}
				// An edge whose end is not a vertex keeps the previous vertex as the anchor for
				// the next edge.
				if (currentVertex != null) {
					previousVertex = currentVertex;
				}
			}
			indexOfEdge++;
		}

		// check for remaining routing to last waypoint
		if (previousVertex != null && pathTargets.size() > 0 && routeEdges.size() > 0) {
			MapPoint currentRouteEndPoint = routeEdges.get(routeEdges.size() - 1).getEndPoint();
			MapPoint currentSource = previousVertex.element();
			MapPointPoi routeTarget = pathTargets.get(pathTargets.size() - 1);

			Iterable<Route> routesIterable;
			ArrayList<Route> routes;

			routesIterable = findRoutesInternal(currentSource, routeTarget, new ShortestRouteFinderDijkstra(configuration));
			// Check for valid routes
			routes = IterableConverter.IterableToArraylist(routesIterable);
			if (routes != null && routes.size() > 0) {

				Route foundRoute = null;
				int foundIndex = -1;

				for (final Route route : routes) {
					// search for the edge in the route
					// find the edge which starts at the current end point (shortest way)
					for (int i = 0; i < route.getEdges().size(); i++) {
						GraphEdge edge = route.getEdges().get(i);
						// Ids are compared as primitives; the route is joined at the first edge
						// leaving the current chain end.
						if (edge.getStartPoint().getId() == currentRouteEndPoint.getId()) {
							foundRoute = route;
							foundIndex = i;
							break;
						}
					}
					if (foundRoute != null) {
						break;
					}
				}

				// edge is in this route, now append the rest of the route to the collected edges
				if (foundRoute == null || foundIndex < 0 ) {
					FenraviaLog.e("no connection route found! should never happen! check situation for targets: %s", pathTargets.toString());
				} else {
					if (categories.indexOf(foundRoute.highestCategory) > categories.indexOf(highestCategory)) {
						highestCategory = foundRoute.highestCategory;
					}
					for(int i = foundIndex; i < foundRoute.getEdges().size(); i++){
						GraphEdge edge = foundRoute.getEdges().get(i);
						routeEdges.add(edge);
					}
				}

			}

		}

		ArrayList<Route> resRoutes = new ArrayList<>();
		// The multi-target result is always a single route holding all legs' edges.
		resRoutes.add(new Route(routeEdges, highestCategory));
		return resRoutes;
	}
	
	@Override
	public Iterable<NavigationRoute> findCategoryRoutesToTargetPoi(PointOfInterest pointOfInterest, GeoLocation currentGeoLocation, IResourceProvider resourceProvider) {
		MapPoint source = evalPointOnMap(currentGeoLocation);
		MapPoint targetMapPoint = evalPointOnMap(pointOfInterest);
		if (source == null || targetMapPoint == null) {
			return new ArrayList<NavigationRoute>();
		} else {
			MapPointPoi target = new MapPointPoi(pointOfInterest, targetMapPoint);
			return findCategoryRoutesToTarget(target, source, resourceProvider);
		}
	}
	
	@Override
	public Iterable<NavigationRoute> findCategoryRoutesToTarget(MapPointPoi target, MapPoint source, IResourceProvider resourceProvider) {
		Iterable<Route> routes = findSingleTargetRoutesWithSource(source, target);
		ArrayList<NavigationRoute> navRoutes = new ArrayList<NavigationRoute>();
		for (Route route : routes) {
			Route[] routeArray = new Route[1];
			routeArray[0] = route;
			NavigationRoute navRoute = new NavigationRoute(routeArray, this, configuration, resourceProvider);
			navRoutes.add(navRoute);
		}
		return navRoutes;
	}
	
	@Override
	public NavigationRoute findMultiTargetRouteAroundTour(TourTip tourTip, MapPoint currentPoint, IResourceProvider resourceProvider) {
		// build points of interest that are part of the tour
		ArrayList<MapPointPoi> mapPointPois = new ArrayList<MapPointPoi>();
		for(TourTipPoi targetPoi : tourTip.getTourTipPois()){
			PointOfInterest poi = targetPoi.getPointOfInterest();
			if (poi != null) {
				MapPoint mapPoint = evalPointOnMap(poi);
				MapPointPoi target = (mapPoint != null) ? new MapPointPoi(poi, mapPoint) : null;
				if (target != null) {
					mapPointPois.add(target);
				} else {
					// Unmapped POIs are skipped, so the tour may have fewer targets than the tour
					// tip.
					FenraviaLog.w("Could not map POI '%d' of tour tip '%s'. Can not calculate routes!", targetPoi.getPointOfInterest().getId(), tourTip.getName());
				}
			} else {
				FenraviaLog.w("Missing POI for tour tip (%s). Can not calculate routes!", tourTip.getName());
			}
		}

		if(mapPointPois.size() < 1){
			FenraviaLog.w("At least one target poi is needed");
			return null;
		} else {
			Iterable<Route> singleRoutes = findMultiTargetRoutesWithSource(currentPoint, mapPointPois);
			if (singleRoutes != null) {
				// An empty result from the multi-target search means no route, reported as null.
				ArrayList<Route> tmpSingleRoutes = IterableConverter.IterableToArraylist(singleRoutes);
				if (tmpSingleRoutes.size() < 1) {
					return null;
				}
			}

			if (singleRoutes == null) {
				return null;
			} else {
				return new TourTipNavigationRoute(IterableConverter.IterableToArray(singleRoutes, Route.class), mapPointPois, this, configuration, resourceProvider);
			}
		}
	}

	/**
	 * Find a route
	 * @param source start map point
	 * @param target target map point
	 * @param dijkstra Dijkstra pathfinding algorithm
	 * @return the found routes, empty if no route could be calculated
	 */
	private Iterable<Route> findRoutesInternal(MapPoint source, MapPointPoi target, AbstractRouteFinderDijkstra dijkstra) {
		long start = System.currentTimeMillis();
		Iterable<Route> routes = new ArrayList<Route>();
		// Returns an empty list for null input without touching the graph.
		if (source == null || target == null || dijkstra == null) {
			return routes;
		}

		// add temporary points to graph knots
		MapPoint resolvedSource = null;
		MapPoint resolvedTarget = null;

		// add source point to graph
		if (source instanceof MapPointPoi) {
			MapPointPoi originalSourcePOI = (MapPointPoi) source;
			MapPointEvaluated realSource = addNavigablePoiToGraph(originalSourcePOI.getPoi());
			resolvedSource = (realSource != null) ? realSource.getCalculatedLocation() : null;
		} else {
			MapPointEvaluated realSource = addLocationToGraph(source.getGeoLocation());
			resolvedSource = (realSource != null) ? realSource.getCalculatedLocation() : null;
		}

		// add target point to graph
		resolvedTarget = target;
		if (target != null) {
			MapPointEvaluated realTarget = addNavigablePoiToGraph(target.getPoi());
			resolvedTarget = (realTarget != null) ? realTarget.getCalculatedLocation() : null;
		}

		if (resolvedSource != null && resolvedTarget != null) {
			// find corresponding vertices of map map points
			Vertex<MapPoint> vSource = vertexMap.get(resolvedSource.getId());
			Vertex<MapPoint> vTarget = vertexMap.get(resolvedTarget.getId());

			// Both ends must be vertices; otherwise no routes are produced but cleanup still runs.
			if (vSource != null && vTarget != null) {
				dijkstra.execute(graph, vSource, vTarget);
				routes = dijkstra.getRoutes();
			}

			// cleanup now:
			// remove POI edges from graph map (for every new POI a new route
			// graph edge is added and must be removed from graph again)
			removeFromGraph(poiGraphEdges); // remove from graphEdges and from vertices
			poiGraphEdges.clear();
			// remove POIs from pointIdToMapWays
			pointIdToMapWays.remove(resolvedSource.getId());
			// Removes by the resolved POI id set in addNavigablePoiToGraph.
			pointIdToMapWays.remove(resolvedTarget.getId());

			long end = System.currentTimeMillis();
			FenraviaLog.d("%s %d %s", "Dijkstra calculated routes in:", (end - start), "ms");
		}

		return routes;
	} 
	
	/**
	 * Internal
	 * @param geoLocation location to evaluate
	 * @param skipConnections passed on to the segment search
	 * @return projections onto the closest segments sorted by distance, null without a map
	 */
	protected List<MapWaySegmentProjectionResult> evalProjectionOnMap(GeoLocation geoLocation, boolean skipConnections) {
		if (segmentProvider == null) {
			return null;
		} else {
			List<MapWaySegmentProjectionResult> projections = new ArrayList<MapWaySegmentProjectionResult>();
			if (geoLocation != null) {
				// calculate the range for fast searching of closest segments
				double searchRangeLat = geoLocation.convertDistanceToLatDegree(closestSegmentRangeInMeter);
				double searchRangeLon = geoLocation.convertDistanceToLonDegree(closestSegmentRangeInMeter);
				boolean incudePOISegments = geoLocation instanceof PointOfInterest;
				List<MapWaySegment> closestSegments = segmentProvider.findClosestSegments(geoLocation, searchRangeLat, searchRangeLon, incudePOISegments, skipConnections);
				// A POI with no reachable segment falls back to ordinary segments and snaps to the
				// nearer end point of each owning way instead of projecting onto it.
				if (incudePOISegments && (closestSegments == null || closestSegments.size() == 0)) {
					closestSegments = segmentProvider.findClosestSegments(geoLocation, searchRangeLat, searchRangeLon, false, skipConnections);
					// no segment in reach -> take geographically closest start or end knot
					for (MapWaySegment closestSegment : closestSegments) {
						// no navigable way segment found, take the way by ignoring connection segments
						MapWay owner = closestSegment.getOwner();
						MapWaySegmentProjectionResult projectionToLift = new MapWaySegmentProjectionResult();
						double ds = geoLocation.calculateDistance(owner.getStartPoint().getGeoLocation());
						double de = geoLocation.calculateDistance(owner.getEndPoint().getGeoLocation());
						projectionToLift.mapPoint = (ds < de) ? owner.getStartPoint() : owner.getEndPoint();
						projectionToLift.distance = geoLocation.calculateDistance(projectionToLift.mapPoint.getGeoLocation());
						projectionToLift.waySegment = closestSegment;
						projections.add(projectionToLift);
					}
				} else {
					// standard way segment search for points of interest and other
					for (MapWaySegment closestSegment : closestSegments) {
						MapWaySegmentProjectionResult projection = closestSegment.projectToSegment(geoLocation);
						projections.add(projection);
					}
				}
			}
			// sort projection results by distance to geo location
			Collections.sort(projections, new MapWaySegmentProjectionResultComparator());
			return projections;
		}
	}
	
	/**
	 * Internal method for point evaluation. Also used for route finding.
	 * @param geoLocation location to add to the graph
	 * @return the evaluated point, null if it could not be placed on the map
	 */
	protected MapPointEvaluated addLocationToGraph(GeoLocation geoLocation) {
		// will contain the result to return
		MapPointEvaluated result = null;
		
		// clear temporary collections that will later be filled again
		tempPointIdToMapWays.clear();
		
		// remove potentially added previous temp edges and points
		// to have a fresh graph 
		removeFromGraph(tempGraphEdges);
		
		// get full results for evaluating the geo location
		result = evalPointOnMapAdvanced(geoLocation);
		
		if (result != null && result.isValid()) {
			// we found a way for the geo location
			// now we need to create a way segment with a unique id and add it to 
			// the way segments to create new graph edges from a way
			MapWaySegment closestSegment = result.getClosestSegment();
			// provide unique segment id by multiplying it by -1
			long pointId = -1 * (pointIdToMapWays.lastKey() + 10 + closestSegment.getOwner().getWayID());
			
			// point for which we need a route
			MapPoint mapPoint = result.getCalculatedLocation();
			mapPoint.setId(pointId);
			
			// create way segments for the way on which the calculated point lies
			MapWay closestSegmentWayCopy = closestSegment.getOwner().copy();
			GraphEdge graphEdge = new GraphEdge();
			graphEdge.setWay(closestSegmentWayCopy);
			// now add way segments
			MapWaySegment tempSegment = new MapWaySegment(closestSegmentWayCopy, mapPoint, closestSegment.getEndPoint());
			graphEdge.addSegment(tempSegment);
			// is the end point of the tempSegment is not a knot in the map
			// we need to add additional segments
			if (!graphKnots.containsKey(tempSegment.getEndPoint().getId())) {
				int indexOfCurrentSegment = segmentProvider.getIndexOfSegment(closestSegment);
				int indexOfTempSegment = indexOfCurrentSegment + 1;
				for (int i = indexOfTempSegment; i < segmentProvider.getNumberOfSegments(); i++) {
					// get the segment at the index i
					MapWaySegment segment = segmentProvider.getSegmentAtIndex(i);
					// check if segment belongs to the same way
					if (closestSegment.getOwner() == segment.getOwner()) {
						// add the segment and go on if we find no knot
						graphEdge.addSegment(segment);
						if (graphKnots.containsKey(segment.getEndPoint().getId())) {
							// segment has a knot so break here
							break;
						}
					} else {
						// the delivered segment is already on a different way - break now
						break;
					}
				}
			}
			// add the graph edge to the graph
			tempGraphEdges = addToGraph(graphEdge, false);
			
			MapWaySegmentProjectionResult tempResult = new MapWaySegmentProjectionResult();
			tempResult.distance = 0d;
			tempResult.mapPoint = mapPoint;
			tempResult.waySegment = tempSegment;
			result.getProjectionResults().add(tempResult);
			
			// create a waypoint for the segment
			addToMap(tempPointIdToMapWays, mapPoint.getId(), closestSegmentWayCopy);
			
		} else {
			// no result could be calculated (but we needed to remove the old
			// temporary edges and points for a new routing
			result = null;
		}
		
		return result;
	}
	
	protected MapPointEvaluated addNavigablePoiToGraph(PointOfInterest pointOfInterest) {
		// will contain the result to return
		MapPointEvaluated result = null;
		
		// get full results for evaluating the geo location
		result = evalPointOnMapAdvanced(pointOfInterest);
		
		if (result != null && result.isValid()) {
			// point for which we need a route
			MapPoint pointCalculated = result.getCalculatedLocation();
			
			// create new point (POI) with unique id
			MapPoint poi = new MapPointPoi(pointOfInterest, result.getCalculatedLocation());
			// One above the highest known point id keeps the POI id unique among point ids; e.g.
			// lastKey 500 gives 501. Like the location case, this throws on an empty
			// pointIdToMapWays.
			poi.setId(pointIdToMapWays.lastKey() + 1);
			
			// get closest segment and the way so we can create new edges
			MapWaySegment closestSegment = result.getClosestSegment();
			MapWay closestSegmentWay = closestSegment.getOwner();
			
			// lifts are treated like a POI connection
			boolean isLift = closestSegmentWay.isLift();
			
			// make a copy and set unique name for new ways, we need new way objects for the POI
			// way types are all the same - this will be given to the route algorithm
			MapWay closestSegmentWayCopy = closestSegmentWay.copy();
			// All POI connection copies share one name, type and category so the route finder and
			// the edge matching in findMultiTargetRoutesWithSource treat them alike.
			closestSegmentWayCopy.setWayName("fenravia_connection_poi");
			closestSegmentWayCopy.setWayType("fenravia_connection_poi");
			closestSegmentWayCopy.setWayCategory("fenravia_connection_poi");

			// default: connect to both ends of the closest segment
			MapPoint closestStartPoint = closestSegment.getStartPoint();
			MapPoint closestEndPoint = closestSegment.getEndPoint();
			
			// a point must not be connected directly into the middle of a lift
			if (isLift) {
				// only create connection to the closer point of the lift.
				closestStartPoint = closestSegment.getCloserPoint(poi.getGeoLocation());
				closestEndPoint = closestStartPoint;
			}
				
			// we need to add the segments that connect directly to the poi, 
			// so two segments: one to the start point, one to the end point
			GraphEdge graphEdgeToStartPoint;
			int indexOfCurrentSegment;
			
			// create graph edges for both way segments between start point and point
			if (!graphKnots.containsKey(closestStartPoint.getId()) && !isLift) {
				graphEdgeToStartPoint = new GraphEdge();
				graphEdgeToStartPoint.setWay(closestSegmentWay);
				// search backward in the list to find the start point and include all segments
				indexOfCurrentSegment = segmentProvider.getIndexOfSegment(closestSegment);
				// Relies on the provider listing a way's segments contiguously and in way order;
				// the walk stops at the first segment of another way.
				int indexOfTempSegment = indexOfCurrentSegment - 1;
				for (int i = indexOfTempSegment; i >= 0; i--) {
					// get the segment at the index i
					MapWaySegment segment = segmentProvider.getSegmentAtIndex(i);
					// check if segment belongs to the same way
					if (closestSegment.getOwner() == segment.getOwner()) {
						// add the segment, find the start point and stop then
						graphEdgeToStartPoint.addFirstSegment(segment);
						if (graphKnots.containsKey(segment.getStartPoint().getId())) {
							// segment has a knot so break here
							break;
						}
					} else {
						// the delivered segment is already on a different way - break now
						break;
					}
				}
				poiGraphEdges.addAll(addToGraph(graphEdgeToStartPoint, false));
			}
			
			// create & add segment between startPoint and newPoint
			graphEdgeToStartPoint = new GraphEdge();
			graphEdgeToStartPoint.setWay(closestSegmentWayCopy);
			MapWaySegment newStartToPoiSegment = new MapWaySegment.WayPoiSegment(closestSegmentWayCopy, closestStartPoint, poi);
			graphEdgeToStartPoint.addSegment(newStartToPoiSegment);
			// Connection edges are always bidirectional so the POI can be both entered and left
			// from either side.
			poiGraphEdges.addAll(addToGraph(graphEdgeToStartPoint, true));
			
			// Add way segment between StartPoint and POI
			MapWaySegmentProjectionResult tempResult = new MapWaySegmentProjectionResult();
			tempResult.distance = 0d;
			tempResult.mapPoint = poi;
			tempResult.waySegment = newStartToPoiSegment;
			// Inserted at index 0 so the POI projections come first; the later insert at 0 puts
			// the end-side projection ahead of the start-side one.
			result.getProjectionResults().add(0, tempResult);
			
			// now create an edge between tempPoint and endPoint
			GraphEdge graphEdgeToEndPoint;
			
			if (!graphKnots.containsKey(closestEndPoint.getId()) && !isLift) {
				graphEdgeToEndPoint = new GraphEdge();
				graphEdgeToEndPoint.setWay(closestSegmentWay);
				indexOfCurrentSegment = segmentProvider.getIndexOfSegment(closestSegment);
				int indexOfTempSegment = indexOfCurrentSegment + 1;
				for (int i = indexOfTempSegment; i < segmentProvider.getNumberOfSegments(); i++) {
					// get the segment at the index i
					MapWaySegment segment = segmentProvider.getSegmentAtIndex(i);
					// check if segment belongs to the same way
					if (closestSegment.getOwner() == segment.getOwner()) {
						// add the segment, find the end point and stop then
						graphEdgeToEndPoint.addSegment(segment);
						if (graphKnots.containsKey(segment.getEndPoint().getId())) {
							// segment has a knot so break here
							break;
						}
					} else {
						// the delivered segment is already on a different way - break now
						break;
					}
				}
				poiGraphEdges.addAll(addToGraph(graphEdgeToEndPoint, false));
			}
			
			// create & add segment between newPoint and endPoint
			graphEdgeToEndPoint = new GraphEdge();
			graphEdgeToEndPoint.setWay(closestSegmentWayCopy);
			// This segment uses the original way while its graph edge uses the copy, unlike the
			// start-side segment.
			MapWaySegment newPoiToEndSegment = new MapWaySegment.WayPoiSegment(closestSegmentWay, poi, closestEndPoint);
			graphEdgeToEndPoint.addSegment(newPoiToEndSegment);
			poiGraphEdges.addAll(addToGraph(graphEdgeToEndPoint, true));
			
			// add way segment between POI and EndPoint
			tempResult = new MapWaySegmentProjectionResult();
			tempResult.distance = 0d;
			tempResult.mapPoint = poi;
			tempResult.waySegment = newPoiToEndSegment;
			result.getProjectionResults().add(0, tempResult);
			
			// now add the connection ways to the map ways per map map point
			addToMap(pointIdToMapWays, poi.getId(), closestSegmentWay);
			
		} else {
			// no result could be calculated
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * helper method to add a value to a hash map which mapps a point to a collection of ways
	 * @param map map from point id to ways
	 * @param key point id
	 * @param value way to add
	 */
	protected static void addToMap(Map<Long,List<MapWay>> map, long key, MapWay value) {
		// get the way collection first
		List<MapWay> ways;
		// Creates the list on first use so several ways can share one point id.
		if (map.containsKey(key)) {
			ways = map.get(key);
		} else {
			ways = new ArrayList<MapWay>();
			map.put(key, ways);
		}
		
		// add the way
		ways.add(value);
	}
	
	/**
	 * helper method adding a graph edge to the graph using the vertex array
	 * @param graphEdge graph edge to add
	 * @param createBidirectionEdge indicates if the edge is also added in the reverse direction
	 * @return the edges inserted into the graph
	 */
	protected List<Edge<GraphEdge>> addToGraph(GraphEdge graphEdge, boolean createBidirectionEdge) {
		// find matching vertices for the graph edge
		Vertex<MapPoint> vStart = vertexMap.get(graphEdge.getStartPoint().getId());
		Vertex<MapPoint> vEnd = vertexMap.get(graphEdge.getEndPoint().getId());
		
		// add vertices if needed
		if (vStart == null) {
			vStart = graph.insertVertex(graphEdge.getStartPoint());
			vertexMap.put(graphEdge.getStartPoint().getId(), vStart);
		}
		if (vEnd == null) {
			vEnd = graph.insertVertex(graphEdge.getEndPoint());
			vertexMap.put(graphEdge.getEndPoint().getId(), vEnd);
		}
		
		List<Edge<GraphEdge>> edges = new ArrayList<Edge<GraphEdge>>();
		Edge<GraphEdge> eSeg = graph.insertEdge(vStart, vEnd, graphEdge);
		edges.add(eSeg);

		List<String> bidirCategories = configuration.getBidirectionalCategoryNames();
		String wayCategory = graphEdge.getWay().getWayCategory();

		// Also reversed when the way's category is configured as bidirectional.
		if (createBidirectionEdge || bidirCategories.contains(wayCategory)) {
			// add bidirectional edge
			GraphEdge reversedEdge = graphEdge.reverse();
			Edge<GraphEdge> reversedEdgeSeg = graph.insertEdge(vEnd, vStart, reversedEdge);
			edges.add(reversedEdgeSeg);
		}
		
		return edges;
	}
	
	/**
	 * remove edges and related temp points from graph
	 */
	protected void removeFromGraph(List<Edge<GraphEdge>> graphEdges) {
		if (graphEdges != null) {
			for (Edge<GraphEdge> edge : graphEdges) {
				// Each removal is guarded so one edge already gone does not stop removing the
				// rest.
				try{
					graph.removeEdge(edge);
				} catch(Throwable tr){
					FenraviaLog.e("%s", tr.getLocalizedMessage());
				}
			}
			// Vertices are removed only when they are not map knots, so permanent vertices
			// survive; this queries end vertices of edges already removed from the graph.
			for (Edge<GraphEdge> edge : graphEdges) {
				if (edge.element() != null) {
					for (Vertex<MapPoint> vertex : graph.endVertices(edge)) {
						if (vertex.element() != null) {
							if (!graphKnots.containsKey(vertex.element().getId())) {
								if (vertexMap.containsKey(vertex.element().getId())) {
									try{
										vertexMap.remove(vertex.element().getId());
									} catch(Throwable tr){
										FenraviaLog.e("%s", tr.getLocalizedMessage());
									}
									try{
										graph.removeVertex(vertex);
									} catch(Throwable tr){
										FenraviaLog.e("%s", tr.getLocalizedMessage());
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Finds the edges leading directly from one vertex to another.
	 * @param startVertex vertex the edges start at
	 * @param endVertex vertex the edges end at
	 * @return matching edges
	 */
	protected List<Edge<GraphEdge>> findOutEdges(Vertex<MapPoint> startVertex, Vertex<MapPoint> endVertex) {
		List<Edge<GraphEdge>> result = new ArrayList<Edge<GraphEdge>>();
		
		Iterable<Edge<GraphEdge>> edges = graph.incidentEdges(startVertex);
		for (Edge<GraphEdge> edge : edges) {		
			// find an get the right segment (according to direction)
			if (edge.element().getStartPoint() == startVertex.element() && edge.element().getEndPoint() == endVertex.element()) {
				result.add(edge);
			}
		}
		
		return result;
	}

	/**
	 * Returns a short description with the number of way segments.
	 */
	@Override
	public String toString(){
		String one;
		
		// Throws when no map was loaded, since the provider is then null.
		one = "waySegmentList[" + segmentProvider.getNumberOfSegments() + "];";
		return one;
	}
	
	public void dumpSegments(File fileToWrite) {
		
		String segmentString = segmentsToString();
		IOService.defaultIO().createNeededDirectories(fileToWrite.getAbsolutePath());
		try {
			// A failure here is only printed; writing is still attempted.
			fileToWrite.createNewFile(); //create the file
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		IOService.defaultIO().writeToFile(fileToWrite.getAbsolutePath(), segmentString);
	}
	
	public String segmentsToString(){
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i<segmentProvider.getNumberOfSegments(); i++){
			MapWaySegment segment = segmentProvider.getSegmentAtIndex(i);
			// Locale.US fixes the decimal point regardless of the device locale.
			String segmentString = String.format(Locale.US, "\n%5d: %10.3f", segmentProvider.getIndexOfSegment(segment), segment.length());
			sb.append(segmentString);
		}
		
		return sb.toString();
	}
	
	public void dumpGraph(File fileToWrite) {
		dumpGraph(graph, fileToWrite);
	}
	
	protected String graphToString() {
		return graphToString(graph);
	}	
	
	public static void dumpGraph(Graph<MapPoint,GraphEdge> graph, File fileToWrite) {

		String graphString = graphToString(graph);
		IOService.defaultIO().createNeededDirectories(fileToWrite.getAbsolutePath());
		try {
			fileToWrite.createNewFile(); //create the file
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		IOService.defaultIO().writeToFile(fileToWrite.getAbsolutePath(), graphString);
	}
	
	public static String graphToString(Graph<MapPoint, GraphEdge> graph) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n\n[\n");
		for(Iterator<Vertex<MapPoint>> it = graph.vertices().iterator(); it.hasNext(); ){
			Vertex<MapPoint> vertex = it.next();
			sb.append(vertex.element().getId());
			sb.append(" : { ");
			for(Edge<GraphEdge> edge: graph.incidentEdges(vertex)){
				// Each edge is listed under every vertex it is incident to.
				sb.append(edge.element().getGraphString(false));
				sb.append(", ");
			}
			sb.append(" }\n");
		}
		
		sb.append("]\n\n");
		return sb.toString();
	}
}
