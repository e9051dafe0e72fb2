package ch.ntb.fenravia.base.model.map.util;

import android.annotation.SuppressLint;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds points of the map that no way references.
 */
public class MapUnusedPointsCollectorVisitor extends AbstractMapVisitor {

	private HashMap<Long,Integer> pointsIdToCountMap;
	private FenraviaMap map;

	/**
	 * Collect all information from the given map in order to find unused points
	 * @param map
	 */
	public void collect(FenraviaMap map) {
		try {
			map.accept(this);
		} catch (Exception e) {
			FenraviaLog.e(e, "");
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void VisitMap(FenraviaMap visitEl) throws Exception {
		// Map zwischenspeichern
		this.map = visitEl;
		
		// Beinhaltet den MapPoint ID als key und einen 
		// Zähler, wie oft der MapPoint referenziert wird, 
		// als Value
		pointsIdToCountMap = new HashMap<Long, Integer>();
		
		// Seeding every point with 0 is what lets unreferenced points show up in getUnusedPoints.
		for(MapPoint point : map.getMapPoints()){
			pointsIdToCountMap.put(point.getId(), 0);
		}

		// Iteriere, um alle MapPoint Referenzen zu zählen
		for (MapWay way : visitEl.getMapWays()) {
			way.accept(this);
		}
	}

	@Override
	public void VisitMapWay(MapWay visitEl) throws Exception {
		for(MapPointReference ref : visitEl.getWayPoints()){
			ref.accept(this);
		}
	}

	@Override
	public void VisitMapPoint(MapPoint visitEl) throws Exception {
		// nicht benutz
	}
	
	@Override
	public void VisitMapPointReference(MapPointReference visitEl)
			throws Exception {
		// A reference to a point not in the map's point list gets its own entry starting at 1, so
		// it is never reported as unused.
		long mapPointId = visitEl.getReferencedMapPoint().getId();
		
		incrementEntry(mapPointId);
	}

	/**
	 * Erhöht count von mapPointId um 1.
	 * Wenn sie nicht existiert wird neue Entry erstellt
	 * @param mapPointId
	 */
	private void incrementEntry(long mapPointId){
		if (pointsIdToCountMap.containsKey(mapPointId)) {
			int count = pointsIdToCountMap.get(mapPointId);
			
			count++;									
			pointsIdToCountMap.put(mapPointId, count);
		} else {
			pointsIdToCountMap.put(mapPointId, 1);
		}		
	}
	
	/**
	 * Gibt alle unbenutzen Punkte zurück, also MapPoints, die nicht benutzt / referenziert wurden
	 * @return unbenutze Punkte, nach id sortiert
	 */
	public Collection<MapPoint> getUnusedPoints() {
		TreeMap<Long, MapPoint> unusedPoints = new TreeMap<Long, MapPoint>();
		
		for (Map.Entry<Long, Integer> entry : pointsIdToCountMap.entrySet()) {
			if (entry.getValue() == 0) {
				unusedPoints.put(entry.getKey(), map.getMapPoint(entry.getKey()));
			}
		}
		
		// The values come from a TreeMap, so points are sorted by id.
		return unusedPoints.values();
	}
}
