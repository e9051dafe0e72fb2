/*
 * Finds up to one route per track category from a source to an end vertex, using the shortest-path
 * search in FenraviaDijkstra. A category's rank is its index in the configured ordered list. A
 * pass at rank r may use lifts and ways of rank r or lower, and closed ways are always excluded.
 * Edge weights live on the graph edges under a private key. They are set from lengths once before
 * all passes and are raised along each path found, so later passes can be pushed onto other edges.
 * The retry and increment hooks return 0 here, so weights stay at lengths and no retries run
 * unless a subclass overrides them.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.navigation.graph.FenraviaDijkstra;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.datastructures.DecorablePosition;
import net.datastructures.Edge;
import net.datastructures.Graph;
import net.datastructures.Position;
import net.datastructures.Vertex;

public class AbstractRouteFinderDijkstra extends FenraviaDijkstra<MapPoint, GraphEdge> {

    /**
     * Rank of the category being searched, -1 until execute starts a pass.
     */
    private int currentCategory = -1;
    /**
     * Identity object used as the decoration key for weights; each instance gets its own, so two
     * finders on one graph keep separate weights.
     */
    private Object weightKey = new Object();
    private List<String> categories;
    private List<Route> routes;

    public AbstractRouteFinderDijkstra(IFenraviaConfiguration configuration) {
        if (configuration == null)
            throw new InvalidParameterException("configuration");
        categories = configuration.getOrderedTrackCategoryNames();
        routes = new ArrayList<Route>();
    }

    public int getNumberOfRetry() {
        return 0;
    }

    public int getIncreaseValue() {
        return 0;
    }

    public int getIncreaseValueForReversed() {
        return 0;
    }

    @SuppressWarnings("Duplicates")
    protected void execute(Graph<MapPoint, GraphEdge> graph, Vertex<MapPoint> source, Vertex<MapPoint> end) {
        routes.clear();
        if (categories != null) {
            resetWeight(graph);
            for (String category : categories) {
                currentCategory = getCategory(category);
                // Recomputes paths from source over the whole graph under the current category
                // filter; weights raised in earlier passes carry over because resetWeight ran only
                // once.
                super.execute(graph, source, getWeightKey());
                Route route = getRoute(end);
                if (route != null) {
                    routes.add(route);
                } else if (category.equals(categories.get(categories.size() - 1))) {
                    for (int i = 0; i < getNumberOfRetry(); i++) {
                        super.execute(graph, source, getWeightKey());
                        route = getRoute(end);
                        if (route != null) {
                            routes.add(route);
                            break;
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("Duplicates")
    protected Route getRoute(Vertex<MapPoint> target) {
        LinkedList<Position<?>> routePositions = getPath(target);
        if (routePositions != null && routePositions.size() > 0) {
            boolean containsCurrentCategory = false;
            int maxCategory = Integer.MIN_VALUE;
            List<MapPoint> routePoints = new ArrayList<>();
            List<GraphEdge> routeEdges = new ArrayList<>();
            for (Position<?> position : routePositions) {
                if (position.element() instanceof MapPoint)
                    routePoints.add((MapPoint) position.element());
                if (position.element() instanceof GraphEdge) {
                    int edgeCategory = getCategory(((GraphEdge) position.element()).getWay().getWayCategory());
                    if (edgeCategory == currentCategory)
                        containsCurrentCategory = true;
                    if (edgeCategory >= maxCategory)
                        maxCategory = edgeCategory;
                    routeEdges.add((GraphEdge) position.element());
                }
            }
            // A path with no ranked edges is accepted only in the first pass, and without raising
            // weights; an empty edge list leaves maxCategory at Integer.MIN_VALUE and lands here
            // too.
            if (maxCategory <= -1 && currentCategory == 0) {
                return new Route(routeEdges, categories.get(currentCategory));
            } else if (containsCurrentCategory && maxCategory >= 0 && maxCategory <= currentCategory) {
                Route route = new Route(routeEdges, categories.get(currentCategory));
                increaseWeight(routePositions);
                return route;
            }
            increaseWeight(routePositions);
        }
        return null;
    }

    protected Iterable<Route> getRoutes() {
        return routes;
    }

    @Override
    protected boolean additionalCriteriaFulfilled(Edge<GraphEdge> edge) {
        boolean fulfilled = false;
        MapWay way = edge.element().getWay();
        if (way.getWayStatus() != MapWay.MapWayStatus.CLOSED) {
            if (way.isLift())
                fulfilled = true;
            else {
                int edgeCategory = getCategory(way.getWayCategory());
                fulfilled = edgeCategory <= currentCategory;
            }
        }
        return fulfilled;
    }

    protected int getCategory(String categoryName) {
        // Rank is the position in the ordered list, or -1 for a name not in it.
        return categories.indexOf(categoryName);
    }

    @SuppressWarnings("Duplicates")
    protected void increaseWeight(Collection<Position<?>> toIncrease) {
        if (toIncrease != null) {
            for (Position<?> position : toIncrease) {
                if (position.element() instanceof GraphEdge) {
                    GraphEdge edge = ((GraphEdge) position.element());
                    MapWay way = edge.getWay();
                    if (!way.isConnection() && !way.isPoiConnection() )  {
                        int category = getCategory(way.getWayCategory());
                        if (category <= currentCategory) {
                            if (position instanceof DecorablePosition) {
                                DecorablePosition<?> dPos = (DecorablePosition) position;
                                int posWeight = (int) dPos.get(getWeightKey());
                                int inc = getIncreaseValue();
                                if (edge.isReversed())
                                    inc = getIncreaseValueForReversed();
                                dPos.put(getWeightKey(), posWeight + inc);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Connection and POI-connection edges weigh 0. Lifts weigh their length plus the reversed
     * increment when reversed, and other ways their length. Lengths are truncated to int, so 123.9
     * becomes 123.
     */
    protected void resetWeight(Graph<MapPoint, GraphEdge> graph) {
        for (Edge<GraphEdge> edge : graph.edges()) {
            MapWay way = edge.element().getWay();
            if (way.isConnection()) {
                edge.put(getWeightKey(), 0);
            } else if (way.isPoiConnection()) {
                edge.put(getWeightKey(), 0);
            } else if (way.isLift()) {
                int posWeight = (int) edge.element().getLength();
                int inc = 0;
                if (edge.element().isReversed())
                    inc = getIncreaseValueForReversed() ;
                edge.put(getWeightKey(), posWeight + inc);
            } else {
                int posWeight = (int) edge.element().getLength();
                edge.put(getWeightKey(), posWeight);
            }
        }
    }

    protected Object getWeightKey() {
        return weightKey;
    }
}
