/*
 * Gives the Dijkstra base finder fixed tuning values: 20 retries, an increase value of 10000, and
 * an increase value of 40000 for reversed edges.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;

/**
 * This finds routes based on the Dijkstra algorithm.
 */
public class RouteFinderDijkstra extends AbstractRouteFinderDijkstra {

	public RouteFinderDijkstra(IFenraviaConfiguration configuration) {
		super(configuration);
	}

	@Override
	public int getNumberOfRetry() {
		return 20;
	}

	@Override
	public int getIncreaseValue() {
		return 10000;
	}

	@Override
	public int getIncreaseValueForReversed() {
		return 40000;
	}
}
