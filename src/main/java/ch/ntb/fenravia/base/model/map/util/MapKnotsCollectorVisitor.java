package ch.ntb.fenravia.base.model.map.util;

import android.annotation.SuppressLint;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts how often each point is referenced by ways; start and end points get extra weight so that
 * they count as knots.
 */
public class MapKnotsCollectorVisitor extends AbstractMapVisitor {

	private HashMap<Long,Integer> knotsIdToCountMap;
	private FenraviaMap map;
	private boolean isStart;
	private boolean isEnd;

	/**
	 * Collect all information from the given map in order to find knots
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
		knotsIdToCountMap = new HashMap<Long, Integer>();

		// Iteriere, um alle MapPoint Referenzen zu zählen
		for (MapWay way : visitEl.getMapWays()) {
			way.accept(this);
		}
	}

	@Override
	public void VisitMapWay(MapWay visitEl) throws Exception {
		// knoten an Endpunkten muss auch üerprüft werden
		// dessehalb merken, ob VisitMapPointReference für StartPunkt
		// oder Endpunkt aufgerufen wird

		List<MapPointReference> refs = visitEl.getWayPoints();
		int size = refs.size();
		
		for(int i = 0; i < size; i++){			
			// Both flags are reset for every reference, so only the first and last reference of a
			// way are marked.
			isStart = false;
			isEnd = false;
			
			if (i == 0){
				// A way with one point sets both flags, giving that point a count of 3.
				isStart = true;
			}
			
			if (i == size - 1){
				isEnd = true;
			}
						
			refs.get(i).accept(this);
		}
	}

	@Override
	public void VisitMapPoint(MapPoint visitEl) throws Exception {
		// nicht benutz
	}

	@Override
	public void VisitMapPointReference(MapPointReference visitEl)
			throws Exception {

		// only MapPoint referenced by conventional Ways
		if (!visitEl.hasMultipleWayFlag()) {
			long mapPointId = visitEl.getReferencedMapPoint().getId();
			
			incrementEntry(mapPointId);
			if(isStart){
				// Counting way ends twice makes every end point a knot, even if no other way
				// references it.
				incrementEntry(mapPointId);
			}
			
			if(isEnd){
				incrementEntry(mapPointId);
			}
		}
	}

	/**
	 * Erhöht count von mapPointId um 1.
	 * Wenn sie nicht existiert wird neue Entry erstellt
	 * @param mapPointId
	 */
	private void incrementEntry(long mapPointId){
		if (knotsIdToCountMap.containsKey(mapPointId)) {
			int count = knotsIdToCountMap.get(mapPointId);
			
			count++;									
			knotsIdToCountMap.put(mapPointId, count);
		} else {
			knotsIdToCountMap.put(mapPointId, 1);
		}		
	}
	
	/**
	 * Gibt alle Knoten zurück, also alle Points, die öfters verwendet werden
	 * @return Knoten als Map<id, MapPoint>
	 */
	public Map<Long, MapPoint> getKnots() {
		TreeMap<Long, MapPoint> knots = new TreeMap<Long, MapPoint>();

		for (Map.Entry<Long, Integer> entry : knotsIdToCountMap.entrySet()) {
			// Example: a point in the middle of two ways counts 2, a way's end point counts at
			// least 3; both are knots.
			if (entry.getValue() > 1) {
				knots.put(entry.getKey(), map.getMapPoint(entry.getKey()));
			}
		}
		
		return knots;
	}
	
	/**
	 * Gibt alle Punkte zurück, die nicht öfters verwendet werden
	 * @return Not-Knoten als Map<id, MapPoint>
	 */
	public Map<Long, MapPoint> getNotKnots(){
		TreeMap<Long, MapPoint> notKnots = new TreeMap<Long, MapPoint>();
		
		for (Map.Entry<Long, Integer> entry : knotsIdToCountMap.entrySet()) {
			if (entry.getValue() == 1) {
				notKnots.put(entry.getKey(), map.getMapPoint(entry.getKey()));
			}
		}
		
		return notKnots;
	}
}
