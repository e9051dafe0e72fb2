/*
 * Pairs the distance and time to the next edge with those to the target; both fields stay null
 * until assigned, and toString prints them with a fixed US locale.
 */
package ch.ntb.fenravia.base.navigation;

import java.util.Locale;

public class DistanceAndTimeCalculationResult {

    public DistanceAndTimeToTarget distanceAndTimeToNextEdge;
    public DistanceAndTimeToTarget distanceAndTimeToTarget;


    @Override
    public String toString() {
        return String.format(Locale.US, "to next edge: %s, to target: %s", distanceAndTimeToNextEdge, distanceAndTimeToTarget);
    }
}
