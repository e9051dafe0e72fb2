package ch.ntb.fenravia.base.navigation.graph;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import net.datastructures.Edge;
import net.datastructures.Graph;
import net.datastructures.Position;
import net.datastructures.Vertex;

/**
 * <p>Description: Implementation of an algorithm which seek for the shortest paths of the specified graph object that originate
 * from a vertex v into the graph which is given as a parameter to the execute()-function. Thus, after successful completion
 * of the underlaying algorithm, the path for this specific graph-vertex v which leads to all other reachable nodes is
 * stored and can be accessed for later requests. This is achieved by the storing the both internal Maps "predecessors" and
 * "distance".</p>
 * A predecessor of a Vertex is accessible with the predecessors-Map and its distance to the source vertex can be investigated 
 * with the distance-Map.
 * To sum up, the execute()-function performs the actual Dijkstra algorithm and the accessor methods getPath() as well as
 * getDistance() are used to analyze the results the underlaying algorithm yielded.
 **/
 
public class FenraviaDijkstra<V,E> {
	/** This Map stores the distance from a Node to the source Node. This information is set during the exection
	 *  of the algorithm and key represents the vertex while the value-Object represents its distance.*/
	private Map<Vertex<V>, Integer> distance;
	/** The graph to calculate the shortest path on*/
	private Graph<V, E> graph;
	/** A structure to define the preceding graph-point of this vertex to define a path from the source to this vertex.*/
	private Map<Position<?>, Position<?>> predecessors;
	/** temporary store for all vertexes traversed*/
	private Set<Vertex<V>> unSettledNodes;
	
	
	
	/**
	 * Start a initialisation and calculate the requested shortest path lengths.
	 * The function's output can be accessed by analyzing the predecessors- and distance-Maps or 
	 * by calling the getPath()-function which builds the shortest path from them.
	 * @param graph graph to calculate the shortest path on
	 * @param source node to start the traversal from
	 * @param weightKey key of the edge weight
	 */
	public void execute(Graph<V,E> graph, Vertex<V> source, Object weightKey) {
		// All state is reset on each run, so one instance can be reused for several sources but
		// holds only the latest result.
		this.graph = graph;
		unSettledNodes = new HashSet<Vertex<V>>();
		distance = new HashMap<Vertex<V>, Integer>();
		predecessors = new HashMap<Position<?>, Position<?>>();
		distance.put(source, 0);
		unSettledNodes.add(source);
		// Linear scan for the minimum on every iteration, so runtime is quadratic in the number of
		// reached vertices.
		while (unSettledNodes.size() > 0) {
			Vertex<V> node = getMinimum(unSettledNodes); // Select node with min distance
			unSettledNodes.remove(node);
			findMinimalDistances(node, weightKey);
		}
	}

	/**
	 * relaxes all outgoing edges of the given node
	 * @param node node whose outgoing edges are checked
	 * @param weightKey key of the edge weight
	 */
	private void findMinimalDistances(Vertex<V> node, Object weightKey) {
		Iterable<Edge<E>> edges = graph.incidentEdges(node);
		int nodeDist = getShortestDistance(node);
		
		for(Edge<E> e : edges) {
			// Only edges whose first end vertex is this node are followed, which makes the graph
			// directed by endpoint order.
			if(graph.endVertices(e)[0] == node) { // e must point AWAY from node
				Vertex<V> target = graph.opposite(node, e);
				int targetDist = getShortestDistance(target);
				
				// Edge weights must be Integer values under weightKey; a missing value fails on
				// unboxing.
				int dist = (Integer) e.get(weightKey);
				
				// nodeDist is never MAX_VALUE here because only reached nodes enter the unsettled
				// set, so the sum overflows only with very large weights.
				int sum = nodeDist + dist;
				if (targetDist > sum && additionalCriteriaFulfilled(e)) {
					distance.put(target, sum);
					// The predecessor chain alternates vertex and edge: target maps to edge, edge
					// maps to node.
					predecessors.put(e, node);
					predecessors.put(target, e);
					// A vertex can be re-added after being settled if a shorter path appears
					// later, which keeps results correct even if settled too early.
					unSettledNodes.add(target);
				}
			}
		}
	}
	
	/**
	 * @param vertexes vertexes to choose from
	 * @return the vertex with the smallest known distance
	 */
	private Vertex<V> getMinimum(Set<Vertex<V>> vertexes) {
		Vertex<V> minimum = null;
		for(Vertex<V> vertex: vertexes) {
			if (minimum == null) {
				minimum = vertex;
			} else {
				if ((getShortestDistance(vertex) < getShortestDistance(minimum))) {
					minimum = vertex;
				}
			}
		}
		return minimum;
	}
	
	/**
	 * @param destination destination node
	 * @return known distance or Integer.MAX_VALUE if none is known
	 */
	private int getShortestDistance(Vertex<V> destination) {
		Integer d = distance.get(destination);
		// Unknown vertices count as unreachable, represented by Integer.MAX_VALUE.
		return d == null ? Integer.MAX_VALUE : d.intValue();
	}

	/**
	 * get minimal distance to destination
	 * @param destination destination node
	 * @return distance or Integer.MAX_VALUE if destination is not reachable from source node 
	 */
	public int getDistance(Vertex<V> destination) {
		 return getShortestDistance(destination);
	}
	
	/**
	 * access the calculated shortest paths of the underlaying graph from a vertex v to all other vertexes
	 * @param target target vertex
	 * @return List of nodes from source node to destination node or null if there is no possible path
	 */
	public LinkedList<Position<?>> getPath(Vertex<V> target) {
		LinkedList<Position<?>> path = new LinkedList<Position<?>>();
		Position<?> step = target;
		// check if a path exists
		if (predecessors.get(step) == null) {
			path = null;
		} else {
			path.add(step);
			// Walks back through alternating vertices and edges, e.g. target, e2, v1, e1, source,
			// then reverses it.
			while (predecessors.get(step) != null) {
				step = predecessors.get(step);
				path.add(step);
			}
			Collections.reverse(path);
		}
		return path;
	}
	
	/**
	 * can be overridden to check additional criteria before selecting the current edge on its way to the 
	 * destination node.
	 * @param edge edge to check
	 * @return true if criteria is fullfiled
	 */
	protected boolean additionalCriteriaFulfilled(Edge<E> edge) {
		return true;
	}
}
