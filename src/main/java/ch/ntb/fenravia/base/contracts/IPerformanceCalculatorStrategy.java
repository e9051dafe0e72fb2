/*
 * Turns a list of tracked locations into a PerformanceCalculatorResult.
 */
package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.model.PerformanceGeoLocation;

import java.util.ArrayList;

public interface IPerformanceCalculatorStrategy {
	/**
	 * Interface fields are implicitly static final, so these are constants fixed at 0.0 rather
	 * than per-calculation state.
	 */
	double distance = 0.0;
	double averageSpeed = 0.0;
	double topSpeed = 0.0;
	double altitudeDifference = 0.0;
	double altitudeUp = 0.0;
	double altitudeDown = 0.0;
	
	public PerformanceCalculatorResult calculatePerformanceWithLocations(ArrayList<PerformanceGeoLocation> locations);
}
