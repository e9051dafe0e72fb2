/*
 * A mutable holder for the totals of one performance calculation. `description()` labels distance
 * and altitudes in metres and the two speeds in km/h.
 */
package ch.ntb.fenravia.base.model;

public class PerformanceCalculatorResult {
    public double distance;
    public double altitudeDifference;
    public double topSpeed;
    public double averageSpeed;
    public double altitudeUp;
    public double altitudeDown;

    public String description() {
        return String.format("distance: %f.2 m | altitudeDifference: %f.2 m | topSpeed: %f.2 km/h | averageSpeed: %f.2 km/h | alt up: %f.2 m | alt down: %f.2 m",
                distance, altitudeDifference, topSpeed, averageSpeed, altitudeUp, altitudeDown);
    }

}
