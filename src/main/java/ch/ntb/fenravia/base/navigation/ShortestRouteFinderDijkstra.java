/*
 * Makes increaseWeight do nothing, so edge weights are never raised between searches and only the
 * base weights count; resetWeight defers to the base class, and the reversed increase value is
 * fixed at 40000.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;

import java.util.Collection;

import net.datastructures.Graph;
import net.datastructures.Position;

/**
 * This finds routes based on the shortest way (only length of way).
 */
public class ShortestRouteFinderDijkstra extends AbstractRouteFinderDijkstra {

	public ShortestRouteFinderDijkstra(IFenraviaConfiguration configuration) {
		super(configuration);
	}

	@Override
	protected void increaseWeight(Collection<Position<?>> toIncrease) { }

	@Override
	public void resetWeight(Graph graph) {
		super.resetWeight(graph);
	}
	
	@Override
	public int getIncreaseValueForReversed() {
		return 40000;
	}
}
