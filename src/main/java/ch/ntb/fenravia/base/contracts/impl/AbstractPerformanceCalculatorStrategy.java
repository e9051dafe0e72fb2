/*
 * Base performance strategy whose calculation returns null, with helpers converting m/s to km/h
 * (10 → 36) and computing a running mean.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPerformanceCalculatorStrategy;
import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.model.PerformanceGeoLocation;

import java.util.ArrayList;

public class AbstractPerformanceCalculatorStrategy implements
		IPerformanceCalculatorStrategy {
	
	public PerformanceCalculatorResult performanceCalculatorResult;

	public PerformanceCalculatorResult calculatePerformanceWithLocations(ArrayList<PerformanceGeoLocation> locations) {
		return null;
	}
	
	protected double msToKmh(double value) {
		return 3.6 * value;
	}
	
	protected double mean(double[] m) {
		double avg = 0;
		int t = 1;
		for (double x : m) {
			// Incremental average avg += (x - avg)/t; for [2,4,6] it steps 2, 3, 4. An empty array
			// yields 0.
			avg += (x - avg) / t;
			t++;
		}
		return avg;
	}		

}
