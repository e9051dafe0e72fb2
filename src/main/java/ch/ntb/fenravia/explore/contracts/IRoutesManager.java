package ch.ntb.fenravia.explore.contracts;

import ch.ntb.fenravia.base.model.TourTip;

/**
 * This class is responsible of keeping the navigation routes updated.
 */
public interface IRoutesManager {

    /**
     * Stops the routes manager.
     */
    void stopRoutesManager();

    /**
     * Starts the routes manager.
     */
    void startRoutesManager();


    /**
     * Calculates the shortest route, starting from
     * user marker and passing through the selected tourtipp.
     *
     * @param tourtipp which is the final.
     * @return true if the route could be calculated and activated.
     */
    boolean calculateAndActivateNavigationRouteForTourTip(TourTip tourtipp);


}
