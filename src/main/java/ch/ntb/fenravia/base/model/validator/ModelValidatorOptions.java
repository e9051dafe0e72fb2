/*
 * Holds the settings ModelValidator reads: the configuration, source of the navigable theme names
 * and company location, and the maximum distance used as the search radius when projecting
 * navigation POIs onto segments.
 */
package ch.ntb.fenravia.base.model.validator;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;

public class ModelValidatorOptions {

    private final IFenraviaConfiguration _config;
    private final double _maxSegmentDistance;

    public ModelValidatorOptions(IFenraviaConfiguration config, double maxSegmentDistance) {
        _config = config;
        _maxSegmentDistance = maxSegmentDistance;
    }

    public IFenraviaConfiguration getConfig() {
        return _config;
    }

    public double getMaxSegmentDistance() {
        return _maxSegmentDistance;
    }
}
