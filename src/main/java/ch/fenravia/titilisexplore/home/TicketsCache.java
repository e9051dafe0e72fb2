/*
 * Empty class with no fields or methods, so it holds no state.
 */
package ch.fenravia.titilisexplore.home;

public class TicketsCache {
}
