/*
 * Orders projection results by ascending distance, so sorting puts the nearest segment first.
 */
package ch.ntb.fenravia.base.model.map;

import java.util.Comparator;

public class MapWaySegmentProjectionResultComparator implements Comparator<MapWaySegmentProjectionResult> {

	@Override
	public int compare(MapWaySegmentProjectionResult lhs,
			MapWaySegmentProjectionResult rhs) {

		// A NaN distance fails both tests and compares as equal.
		return lhs.distance < rhs.distance ? -1 : (lhs.distance > rhs.distance ? 1 : 0);
	}

}
