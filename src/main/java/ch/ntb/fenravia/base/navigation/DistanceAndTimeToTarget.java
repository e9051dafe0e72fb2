/*
 * Immutable pair of a distance and a time.
 */
package ch.ntb.fenravia.base.navigation;

import java.util.Locale;

public class DistanceAndTimeToTarget {

    private double distanceToTarget;
    private long timeToTarget;

    public DistanceAndTimeToTarget(double distanceToTarget, long timeToTarget) {
        this.distanceToTarget = distanceToTarget;
        this.timeToTarget = timeToTarget;
    }

    public double getDistanceToTarget() {
        return distanceToTarget;
    }

    public long getTimeToTarget() {
        return timeToTarget;
    }

    @Override
    public String toString() {
        // The distance is truncated toward zero before printing, so a distance of 12.9 with time
        // 60 gives "12|60".
        return String.format(Locale.US, "%d|%d", (long)this.distanceToTarget, this.timeToTarget);
    }
}
