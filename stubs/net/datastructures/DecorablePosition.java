// Stand-in for net.datastructures.DecorablePosition (Goodrich/Tamassia data structures library, not on Maven Central).
package net.datastructures;

/** A position that carries decorations: values stored under key objects. */
public interface DecorablePosition<E> extends Position<E> {
    /** Returns the decoration stored under key, or null. */
    Object get(Object key);

    /** Stores value under key and returns the previous value, or null. */
    Object put(Object key, Object value);
}
