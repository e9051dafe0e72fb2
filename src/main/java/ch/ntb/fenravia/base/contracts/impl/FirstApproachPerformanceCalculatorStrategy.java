/*
 * Computes distance, ride time, smoothed altitude change, average speed and top speed from
 * consecutive pairs of locations. A pair counts only if the gap, distance and speed lie within
 * fixed bounds; see the constants. Altitude is smoothed with a 10-slot moving mean, and the
 * smoothed value is written back into the caller's location objects. Top speed is also gated by
 * acceleration. The average is total distance over the summed ride time of accepted pairs. The run
 * time is logged. altitudeUp and altitudeDown are not set.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.model.PerformanceGeoLocation;

import java.util.ArrayList;

public class FirstApproachPerformanceCalculatorStrategy extends AbstractPerformanceCalculatorStrategy implements  IPerformanceCalculatorStrategy {

    @Override
     public PerformanceCalculatorResult calculatePerformanceWithLocations(ArrayList<PerformanceGeoLocation> locations) {

        final double timeDifferenceMax = 10.0;
        final double timeDifferenceMin = 0.1;
        final double distanceMax = 100;
        final double distanceMin = 1;
        final double speedMin = 2;
        final double speedMax = 50;
        final double accelerationMin = -5;
        final double accelerationMax = 1;
        final double accuracyMax = 100.0;
		final int nofHeightValuesMeanCalculation = 10;

        PerformanceCalculatorResult performanceCalculatorResult = new PerformanceCalculatorResult();
        long time = System.currentTimeMillis();
        double distance = 0.0;
        double altitudeDifference = 0;
        double rideTime = 0.0;
        double topSpeed = 0.0;
        double lastSpeed = 0.0;
		// over calculate input location data with mean over a number of samples for altitude
		double[] heights = new double[nofHeightValuesMeanCalculation];
		// The window is a ring buffer. All slots start at the first location's altitude, so early
		// means are pulled toward that value until the window fills with real samples.
		int heightPointer = 1;

		if (locations.size() > 0) {
			// put location data in sliding window
			for (int i = 0; i < heights.length; i++) {
				heights[i] = locations.get(0).getAltitude();
			}
		}

        for (int i = 0; i< locations.size() - 1; i++) {
            PerformanceGeoLocation geoLocation1 = locations.get(i);
            PerformanceGeoLocation geoLocation2 = locations.get(i + 1);

            // A pair passes when either fix is under accuracyMax; both need not be accurate.
            if ((geoLocation1.getAccuracy() < accuracyMax) || (geoLocation2.getAccuracy() < accuracyMax)) {

				double currentRideTime = (geoLocation2.getTimestampMillis() - geoLocation1.getTimestampMillis()) / 1000.0;

                if ((currentRideTime < timeDifferenceMax) && (currentRideTime > timeDifferenceMin)) {

                    double currentDistance = geoLocation1.calculateDistance(geoLocation2);

                    if ((currentDistance > distanceMin) && (currentDistance < distanceMax)) {

						double currentSpeed = currentDistance / currentRideTime;

						if ((currentSpeed > speedMin ) && (currentSpeed < speedMax)) {

							// lastSpeed starts at 0 and changes only on accepted pairs. For
							// example, a first accepted pair at 10 m/s over 1 s gives an
							// acceleration of 10, above accelerationMax. So the first accepted
							// pair adds distance but cannot set topSpeed.
							double currentAcceleration = (currentSpeed - lastSpeed) / currentRideTime;
							lastSpeed = currentSpeed;

							// over calculate input location data with mean over a number of samples for altitude
							heights[heightPointer] = geoLocation2.getAltitude();
							// This changes the caller's object. Because geoLocation2 becomes
							// geoLocation1 in the next iteration, the next altitude difference
							// starts from the smoothed value.
							geoLocation2.setAltitude(mean(heights));
							heightPointer++;
							if (heightPointer >= heights.length) {
								heightPointer = 0;
							}
							// geoLocation1 carries a smoothed altitude only if it was itself
							// accepted as geoLocation2 in the previous pair; otherwise its raw
							// altitude is used.
							double currentAltitudeDifference = Math.abs(geoLocation1.getAltitude() - geoLocation2.getAltitude());
							// /over calculate input location data with mean over a number of samples for altitude

							distance = distance + currentDistance;
							rideTime = rideTime + currentRideTime;
							altitudeDifference += currentAltitudeDifference;

                            if ((currentAcceleration > accelerationMin) && (currentAcceleration < accelerationMax)) {
								if (topSpeed < currentSpeed) {
									topSpeed = currentSpeed;
								}
                            }
                        }
                    }
                }
            }
        }

		double averageSpeed = 0.0;
		// With no accepted pair rideTime stays 0, and the average stays 0 instead of dividing by
		// zero.
		if (!(rideTime == 0.0)) {
			averageSpeed = (distance / rideTime);
		}

		performanceCalculatorResult.distance = distance;
		performanceCalculatorResult.averageSpeed = msToKmh(averageSpeed);
		performanceCalculatorResult.topSpeed = msToKmh(topSpeed);
		performanceCalculatorResult.altitudeDifference = altitudeDifference;
        FenraviaLog.i("Time [ms] to calculate performance: %d", (System.currentTimeMillis() - time));
        return performanceCalculatorResult;
    }
}
