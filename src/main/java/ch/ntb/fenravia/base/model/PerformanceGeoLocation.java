/*
 * A `GeoLocation` sample that also records when it was taken, in milliseconds, and an accuracy
 * value. Both are fixed by the constructor and exposed through getters only.
 */
package ch.ntb.fenravia.base.model;

public class PerformanceGeoLocation extends GeoLocation
{
    private long timestampMillis;
    private double accuracy;

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * The first three arguments are passed to `GeoLocation` in its latitude, longitude, altitude
     * order.
     */
    public PerformanceGeoLocation(double latitude, double longitude, double altitude, long timestampMillis, double accuracy) {
        super(latitude, longitude, altitude);
        this.timestampMillis = timestampMillis;
        this.accuracy = accuracy;
    }

}
