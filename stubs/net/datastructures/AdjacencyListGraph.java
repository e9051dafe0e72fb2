// Stand-in for net.datastructures.AdjacencyListGraph (Goodrich/Tamassia data structures library, not on Maven
// Central): a graph that keeps, for each vertex, the list of its incident edges. Vertices and edges compare by
// identity; parallel edges and self-loops are allowed.
package net.datastructures;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

@SuppressWarnings("unchecked")
public class AdjacencyListGraph<V, E> implements Graph<V, E> {

    private final Set<Vertex<V>> vertexSet = new LinkedHashSet<Vertex<V>>();
    private final Set<Edge<E>> edgeSet = new LinkedHashSet<Edge<E>>();

    public AdjacencyListGraph() {
    }

    /** Element holder with its own decorations; keys are held weakly. */
    private static class DecoratedPosition<T> {
        T element;
        final Map<Object, Object> decorations = new WeakHashMap<Object, Object>();

        public T element() {
            return element;
        }

        public Object get(Object key) {
            return decorations.get(key);
        }

        public Object put(Object key, Object value) {
            return decorations.put(key, value);
        }
    }

    private class MyVertex extends DecoratedPosition<V> implements Vertex<V> {
        final List<Edge<E>> incidence = new ArrayList<Edge<E>>();
    }

    private class MyEdge extends DecoratedPosition<E> implements Edge<E> {
        Vertex<V>[] ends;
    }

    @Override
    public Iterable<Vertex<V>> vertices() {
        return new ArrayList<Vertex<V>>(vertexSet);
    }

    @Override
    public Iterable<Edge<E>> edges() {
        return new ArrayList<Edge<E>>(edgeSet);
    }

    @Override
    public Iterable<Edge<E>> incidentEdges(Vertex<V> v) {
        return new ArrayList<Edge<E>>(checkVertex(v).incidence);
    }

    @Override
    public Vertex<V>[] endVertices(Edge<E> e) {
        return ((MyEdge) e).ends.clone();
    }

    @Override
    public Vertex<V> opposite(Vertex<V> v, Edge<E> e) {
        Vertex<V>[] ends = ((MyEdge) e).ends;
        if (ends[0] == v) {
            return ends[1];
        }
        if (ends[1] == v) {
            return ends[0];
        }
        throw new IllegalArgumentException("vertex is not an end of the edge");
    }

    public Vertex<V> insertVertex(V o) {
        MyVertex v = new MyVertex();
        v.element = o;
        vertexSet.add(v);
        return v;
    }

    public Edge<E> insertEdge(Vertex<V> v, Vertex<V> w, E o) {
        MyVertex mv = checkVertex(v);
        MyVertex mw = checkVertex(w);
        MyEdge e = new MyEdge();
        e.element = o;
        e.ends = (Vertex<V>[]) new Vertex[] { v, w };
        edgeSet.add(e);
        mv.incidence.add(e);
        if (mw != mv) {
            mw.incidence.add(e);
        }
        return e;
    }

    /** Removes e; its end vertices stay readable through endVertices(e). */
    public E removeEdge(Edge<E> e) {
        if (!edgeSet.remove(e)) {
            throw new IllegalArgumentException("edge is not in the graph");
        }
        MyEdge me = (MyEdge) e;
        ((MyVertex) me.ends[0]).incidence.remove(e);
        ((MyVertex) me.ends[1]).incidence.remove(e);
        return me.element;
    }

    /** Removes v together with its incident edges. */
    public V removeVertex(Vertex<V> v) {
        MyVertex mv = checkVertex(v);
        for (Edge<E> e : new ArrayList<Edge<E>>(mv.incidence)) {
            removeEdge(e);
        }
        vertexSet.remove(v);
        return mv.element;
    }

    private MyVertex checkVertex(Vertex<V> v) {
        if (!vertexSet.contains(v)) {
            throw new IllegalArgumentException("vertex is not in the graph");
        }
        return (MyVertex) v;
    }
}
