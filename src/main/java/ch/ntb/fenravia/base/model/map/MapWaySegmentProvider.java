/*
 * Indexes the segments between consecutive points of map ways, or the segments of a route's edges,
 * so they can be found by area or by way and end points. Each segment gets a sequential id equal
 * to its position in _segments, and that id is also its bit position in the BitSets of an area
 * search. Both constructors fill the list and maps through addSegment and then build the four
 * sorted arrays with updateArrays. A segment added later through addSegment is seen by
 * findClosestSegments only after updateArrays runs again.
 */
package ch.ntb.fenravia.base.model.map;

import android.annotation.SuppressLint;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the segments of map ways.<br>
 * Provides the following functionality:
 * - Find all segments within a rect around a location.
 * - Find a segment by its way and its start and end points.
 */
public class MapWaySegmentProvider {

	/**
	 * Contains all registered segments.<br>
	 * 
	 */
	List<MapWaySegment>						_segments;
	/**
	 * Id to segment, and its inverse below; the inverse turns a segment found in a sorted array
	 * into its bit position.
	 */
	Map<Long, MapWaySegment>				_indexToSegmentDict	;
	Map<MapWaySegment, Long>				_segmentToIndexDict		;
	/**
	 * Point id to each segment that starts or ends at that point, each segment listed at most once
	 * per point.
	 */
	Map<Long, List<MapWaySegment>>			_pointIdToSegmentsDict;

	/**
	 * Next id to hand out; initMember resets it to 0 so ids match list positions.
	 */
	long _nextIndex;

	// Segments sorted by their bounds, used to narrow down area searches
	MapWaySegment[]							_lowerLatArray;
	/**
	 * Descending by higher latitude, so a scan from index 0 can stop at the first segment that
	 * ends too far south.
	 */
	MapWaySegment[]							_higherLatArray;
	MapWaySegment[]							_lowerLonArray;
	/**
	 * Descending by higher longitude; as with _higherLatArray, a scan can stop at the first
	 * segment whose highest longitude is too low.
	 */
	MapWaySegment[]							_higherLonArray;

	public MapWaySegmentProvider(FenraviaMap value) {
		updateData(value);
	}

	public MapWaySegmentProvider(Route value) {
		updateData(value);
	}

	
	/**
	 * Resets ids and all lookup structures; the sorted arrays keep their old content until
	 * updateArrays rebuilds them.
	 */
	@SuppressLint("UseSparseArrays")
	private void initMember() {
		_nextIndex = 0;
		_segments = new ArrayList<MapWaySegment>();
		_indexToSegmentDict	 = new HashMap<Long, MapWaySegment>();
		_segmentToIndexDict =  new HashMap<MapWaySegment, Long>();
		_pointIdToSegmentsDict = new HashMap<Long, List<MapWaySegment>>();
	
	}
	
	private void updateData(FenraviaMap value) {
		initMember();
		
		MapPoint actPoint;
		MapPoint lastPoint;

		for (MapWay actWay : value.getMapWays()) {
			// Ways with fewer than two points give no segment; a way with points A, B, C gives A-B
			// and B-C, so n points give n-1 segments in the way's order.
			if (actWay.getWayPoints().size() >= 2) {
				lastPoint = null;

				for (MapPointReference actPointRef : actWay.getWayPoints()) {
					actPoint = actPointRef.getReferencedMapPoint();
					
					if(lastPoint != null){
						MapWaySegment segment = new MapWaySegment(actWay, lastPoint, actPoint);
						addSegment(segment);
					}

					lastPoint = actPoint;
				}
			}
		}

		// Searches only scan the sorted arrays, so they are rebuilt once after all segments are
		// added.
		updateArrays();
	}

	private void updateData(Route value) {
		initMember();
		
		// Segments are taken edge by edge in route order and added as they are, without checking
		// for repeats.
		for (GraphEdge actEdge : value.getEdges())
		{
			for (MapWaySegment actSegment : actEdge.getSegments())
			{
				addSegment(actSegment);
			}
		}
		updateArrays();
	}

	/**
	 * Sorts all segments four times, each time by one bound, through TreeMap-backed multimaps so
	 * segments with equal bounds are all kept. The lower-bound arrays stay ascending and the
	 * higher-bound arrays are reversed to descending, which lets each scan in findClosestSegments
	 * break at its first miss.
	 */
	public void updateArrays() {
		SortedMultipMap<Double,MapWaySegment>lowerLatSortedSegmentList = new SortedMultipMap<Double, MapWaySegment>();
		SortedMultipMap<Double,MapWaySegment>higherLatSortedSegmentList = new SortedMultipMap<Double, MapWaySegment>();
		SortedMultipMap<Double,MapWaySegment>lowerLonSortedSegmentList = new SortedMultipMap<Double, MapWaySegment>();
		SortedMultipMap<Double,MapWaySegment>higherLonSortedSegmentList = new SortedMultipMap<Double, MapWaySegment>();
		
		
		List<MapWaySegment> list ;
		for (MapWaySegment actSegment : _segments) {
			lowerLatSortedSegmentList.put(actSegment.getLowerLat(), actSegment);
			higherLatSortedSegmentList.put(actSegment.getHigherLat(), actSegment);
			lowerLonSortedSegmentList.put(actSegment.getLowerLon(), actSegment);
			higherLonSortedSegmentList.put(actSegment.getHigherLon(), actSegment);		
		}

		list = lowerLatSortedSegmentList.values();
		_lowerLatArray = list.toArray(new MapWaySegment[list.size()]);
		list = higherLatSortedSegmentList.values();
		// values() builds a new list on each call, so reversing it leaves the multimap unchanged.
		Collections.reverse(list);
	    _higherLatArray = list.toArray(new MapWaySegment[list.size()]);
		list = lowerLonSortedSegmentList.values();
		 _lowerLonArray = list.toArray(new MapWaySegment[list.size()]);
		list = higherLonSortedSegmentList.values();
		Collections.reverse(list);
		_higherLonArray = list.toArray(new MapWaySegment[list.size()]);

	}

	public void addSegment(MapWaySegment value) {
		// The id is read before the increment, so the first segment gets 0, and the list add below
		// puts it at position id.
		long id = this._nextIndex;
		_nextIndex++;

		this._segments.add(value);
		this._indexToSegmentDict.put(id, value);
		this._segmentToIndexDict.put(value, id);
		// Registered under both end point ids; findSegmentWithWay looks it up from its start
		// point.
		addToMap(_pointIdToSegmentsDict, value.getStartPoint().getId(), value);
		addToMap(_pointIdToSegmentsDict, value.getEndPoint().getId(), value);
	}

	/**
	 * Same search with lift and connection segments kept.
	 */
	public List<MapWaySegment> findClosestSegments(GeoLocation locationToFind,
			double maximalLatDeviation, double maximalLonDeviation) {
		return findClosestSegments(locationToFind, maximalLatDeviation, maximalLonDeviation, false, false);
	}
	
	/**
	 * Finds all segments within the given rect.
	 * @param locationToFind The location to search for.
	 * @param maximalLatDeviation The latitude range to search for.
	 * @param maximalLonDeviation The longitude range to search for.
	 * @param ignoreLifts If enabled, all segments that belong to lifts will be ignored.
	 * @param ignoreConnections If enabled, all segments that belong to connections will be ignored. 
	 * @return a list of all segments that are between the given rect.
	 */
	public List<MapWaySegment> findClosestSegments(
			GeoLocation locationToFind, 
			double maximalLatDeviation,
			double maximalLonDeviation, 
			boolean ignoreLifts, 
			boolean ignoreConnections) {
		// Example: latitude 47.0 with deviation 0.01 gives maxLat 47.01 and minLat 46.99.
		double maxLat = locationToFind.getLatitude() + maximalLatDeviation;
		double minLat = locationToFind.getLatitude() - maximalLatDeviation;
		// maxLon holds the lower edge (longitude minus deviation) and minLon the upper edge
		// (longitude plus deviation); the longitude scans below compare against them in that
		// sense.
		double maxLon = locationToFind.getLongitude() - maximalLonDeviation;
		double minLon = locationToFind.getLongitude() + maximalLonDeviation;

		// One BitSet per bound test, indexed by segment id; a set bit means the segment passed
		// that test.
		BitSet lowerLat = new BitSet(this._segments.size());
		BitSet higherLat  = new BitSet(this._segments.size());

		BitSet lowerLon  = new BitSet(this._segments.size());
		BitSet higherLon = new BitSet(this._segments.size());

		MapWaySegment actSegment;

		// In ascending order every later segment has a lower latitude at least as high, so the
		// scan stops at the first one not below maxLat. With maxLat 47.01, a segment with lower
		// latitude 46.995 is set and one with 47.02 ends the scan.
		for (int i = 0; i < this._lowerLatArray.length; i++) {
			actSegment = this._lowerLatArray[i];
			if (actSegment.getLowerLat() < maxLat) {
				long id = this._segmentToIndexDict.get(actSegment);
				lowerLat.set((int)id);
			} else {
				break;
			}
		}

		// In descending order the scan stops at the first segment whose higher latitude is not
		// above minLat.
		for (int i = 0; i < this._higherLatArray.length; i++) {
			actSegment = this._higherLatArray[i];
			if (actSegment.getHigherLat() > minLat) {
				long id = this._segmentToIndexDict.get(actSegment);
				higherLat.set((int)id);
			} else {
				break;
			}
		}

		// Keeps segments whose lower longitude is below the upper edge, held in minLon.
		for (int i = 0; i < this._lowerLonArray.length; i++) {
			actSegment = this._lowerLonArray[i];
			if (actSegment.getLowerLon() < minLon) {
				long id = this._segmentToIndexDict.get(actSegment);
				lowerLon.set((int)id);
			} else {
				break;
			}
		}

		// Keeps segments whose higher longitude is above the lower edge, held in maxLon.
		for (int i = 0; i < this._higherLonArray.length; i++) {
			actSegment = this._higherLonArray[i];
			if (actSegment.getHigherLon() > maxLon) {
				long id = this._segmentToIndexDict.get(actSegment);
				higherLon.set((int)id);
			} else {
				break;
			}
		}

		// A segment is returned only if all four tests passed, so its bounding box overlaps the
		// search rect; touching an edge does not count, since the tests are strict.
		lowerLat.and(higherLat);
		lowerLat.and(lowerLon);
		lowerLat.and(higherLon);

		List<MapWaySegment> returnList = new ArrayList<MapWaySegment>();
		
		// Set bits are walked in increasing order, so results come back in id order, the order in
		// which they were added.
		for(int bitSetIndex = lowerLat.nextSetBit(0); bitSetIndex >= 0; bitSetIndex = lowerLat.nextSetBit(bitSetIndex + 1)) {
			MapWaySegment waySegment = _segments.get(bitSetIndex);
			MapWay way = waySegment.getOwner();
			// A segment without an owner way is never filtered out.
			boolean isLift = ignoreLifts && way != null && way.isLift();
			boolean isConnection = ignoreConnections && way != null && way.isConnection();
			
			if(!isLift && !isConnection){
				returnList.add(waySegment);
			}
		}

		return returnList;
	}

	/**
	 * Matches only segments running from start to end in that direction and owned by this exact
	 * way object; segments listed under start that end there fail the end check. Returns null when
	 * none matches or start has no segments.
	 */
	public MapWaySegment findSegmentWithWay(MapWay way, MapPoint start, MapPoint end) {
		MapWaySegment result = null;

		if (this._pointIdToSegmentsDict.containsKey(start.getId())) {
			List<MapWaySegment> pointSegment = this._pointIdToSegmentsDict.get(start.getId());
			
			for (MapWaySegment actSegment : pointSegment)
			{
				if (actSegment.getOwner() == way && actSegment.getEndPoint().getId() == end.getId())
				{
					result = actSegment;
					break;
				}
			}
		}

		return result;
	}
	
	public MapWaySegment getSegmentAtIndex(int index){
		// Out-of-range indexes, including any index on an empty provider, give null instead of an
		// exception.
		if(index >= 0 && index <= _segments.size() - 1)
		{
			return _segments.get(index);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Uses equals and gives the first match, or -1.
	 */
	public int getIndexOfSegment(MapWaySegment segment){
		return _segments.indexOf(segment);
	}
	
	public int getNumberOfSegments(){
		return _segments.size();
	}
	
	/**
	 * Appends value to the list for key, creating the list on first use; a segment already listed
	 * is not added again, so one with the same point id at both ends appears once.
	 */
	private static void addToMap(Map<Long, List<MapWaySegment>> map, long key, MapWaySegment value){
		List<MapWaySegment> list;
		
		if(map.containsKey(key)){
			list = map.get(key);
		}
		else{
			list = new ArrayList<MapWaySegment>();
			map.put(key, list);
		}
		
		if(!list.contains(value))
		{
			list.add(value);
		}
	}
	
	/**
	 * Multimap sorted by key that keeps every value of a duplicate key, in insertion order.
	 */
	class SortedMultipMap<K,V>	{

		  private Map<K, List<V>> internalMap = new TreeMap<K, List<V>>();

		  public void put(K key,V value) {
			  List<V> values = internalMap.get(key);
		    if (values == null) {
		      values = new ArrayList<V>();
		      internalMap.put(key, values);
		    }
		    values.add(value);
		  }

		  /**
		   * Flattens into a fresh LinkedList ordered by key, then by insertion order within a key.
		   */
		  public List<V> values() {
		    List<V> valuesList = new LinkedList<V>();
		    for (Map.Entry<K,List<V>> entry : internalMap.entrySet()) {
		        valuesList.addAll(entry.getValue());
		    }
		    return valuesList;
		  }
		}
}
