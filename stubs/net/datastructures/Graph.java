// Stand-in for net.datastructures.Graph (Goodrich/Tamassia data structures library, not on Maven Central).
package net.datastructures;

/** A graph whose vertices hold V elements and whose edges hold E elements. */
public interface Graph<V, E> {
    Iterable<Vertex<V>> vertices();

    Iterable<Edge<E>> edges();

    /** The edges that have v as either end. */
    Iterable<Edge<E>> incidentEdges(Vertex<V> v);

    /** The two end vertices of e, in the order they were given when e was inserted. */
    Vertex<V>[] endVertices(Edge<E> e);

    /** The end vertex of e that is not v. */
    Vertex<V> opposite(Vertex<V> v, Edge<E> e);
}
