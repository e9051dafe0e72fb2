// Stand-in for net.datastructures.Position (Goodrich/Tamassia data structures library, not on Maven Central).
package net.datastructures;

/** A place in a container that holds an element. */
public interface Position<E> {
    E element();
}
