/*
 * Supplies a height map that never fails: initialization does nothing, every target counts as
 * visible and every height query returns the same constant.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.explore.contracts.IHeightMapStrategy;

/**
 * Implements a non failing implementation of a heightmap strategy.
 */
public class EmptyHeightMapStrategy implements IHeightMapStrategy {

	@Override
	public void init(String configFileName, String dataFileName) {}

	
	@Override
	public boolean isVisibleTarget(GeoLocation target, GeoLocation source) {	
		return true;
	}

	@Override
	public double getHeightAtLocation(GeoLocation position) {
		// Returns -2 for any position, so callers always get a number.
		return -2;
	}
	
}
