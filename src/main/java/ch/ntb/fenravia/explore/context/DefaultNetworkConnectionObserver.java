package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.contracts.INetworkConnectionObserver;

/**
 * No-op observer; start and stop do nothing.
 */
public class DefaultNetworkConnectionObserver implements INetworkConnectionObserver {

	@Override
	public void start() {
		// We do not use this in actual implementation
		
	}

	@Override
	public void stop() {
		// We do not use this in actual implementation
	}

}
