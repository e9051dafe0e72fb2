package ch.ntb.fenravia.explore.contracts.impl;

import ch.ntb.fenravia.base.model.SkylineDetectionInformation;

/**
 * API Interface to be used for determine skyline offset when user is sketching the skyline. 
 */
public interface ISkylineDetectionStrategy {
	
	/**
	 * Checks the performance test if device is in valid mode or not.  
	 * @return True, if used device runs as valid device with skyline detection functionality. False, if not.
	 */
	boolean isValidDevice();

	/**
	 * Determines if current sensor information is consistent to perform skyline detection or not.
	 * @return True, if sensor information is consistent and skyline detection can be processed. False, if not.
	 */
	boolean isSkylineDetectionPossible();

	/**
	 * Stores data which describes the current calculation state. 
	 * @param absoluteAngularOffset  Current angular offset calculated between skyline sketch heading and comparison panorama
	 * @param foundOffset  Set, if angular offset value is found and stored. 
	 * @param offsetCalculationWasPossible Set, if calculation of angular offset is possible or not.
	 */
	void processSkylineOffset(double absoluteAngularOffset, boolean foundOffset, boolean offsetCalculationWasPossible);

	/**
	 * Can be used to check, if offset calculation is successfull or not.
	 * @return True, if the offset was found. False, if not.
	 */
	boolean isSkylineHeadingOffsetFound();
	
	/**
	 * Gets current calculated offset value between skyline sketch heading and comparison panorama. 
	 * @return The current heading offset.
	 */
	double getSkylineHeadingOffset();
	
	/**
	 * Returns information which are necessary to perform matching
	 */
	SkylineDetectionInformation getSkylineDetectionInformation();
	
	/**
	 * Returns the offset angle between the pictures edge and the north direction.
	 */
	float getSkylineReferenceAngle();

}
