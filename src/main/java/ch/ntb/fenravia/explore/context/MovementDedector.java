package ch.ntb.fenravia.explore.context;

/**
 * Movement detector of the app. AppContext creates it on first request and hands it out; nothing
 * calls a member of it, so it has none.
 */
public class MovementDedector {

}
