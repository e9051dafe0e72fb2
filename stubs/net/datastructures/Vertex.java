// Stand-in for net.datastructures.Vertex (Goodrich/Tamassia data structures library, not on Maven Central).
package net.datastructures;

/** A vertex of a graph. */
public interface Vertex<E> extends DecorablePosition<E> {
}
