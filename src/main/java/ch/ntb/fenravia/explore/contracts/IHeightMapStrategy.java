package ch.ntb.fenravia.explore.contracts;

import ch.ntb.fenravia.base.model.GeoLocation;

/**
 * This interface abstracts the height calculations based on a height map.
 */
public interface IHeightMapStrategy {
    /**
     * Tell this strategy, where to find the necessary calculation information.
     *
     * @param configFileName name of the raw text resource holding the height map configuration.
     * @param dataFileName   name of the raw resource holding the height map data.
     */
    void init(String configFileName, String dataFileName);


    /**
     * Tells the caller whether the target position can be seen from the source position.
     *
     * @param target This position is the one that should be tested for visibility.
     * @param source This position is the one the target is looked at from.
     * @return true if the target is visible from the source, false if not.
     */
    boolean isVisibleTarget(GeoLocation target, GeoLocation source);

    /**
     * Returns the height at the desired location.
     *
     * @param position is the position where we want to get the height information.
     * @return The height of the given position.
     */
    double getHeightAtLocation(GeoLocation position);
}
