// Stand-in for net.datastructures.Edge (Goodrich/Tamassia data structures library, not on Maven Central).
package net.datastructures;

/** An edge of a graph. */
public interface Edge<E> extends DecorablePosition<E> {
}
