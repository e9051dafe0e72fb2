/*
 * Gathers, by visiting a map's ways, each way type together with the distinct categories seen for
 * it. collect hands the collector to the map; VisitMap replaces the type map with an empty sorted
 * one and visits each way, and VisitMapWay records that way's type and category. Exceptions during
 * the visit are logged and swallowed, so results may be partial. The getters read the map that
 * VisitMap creates, so a visit must run before them.
 */
package ch.ntb.fenravia.base.model.map.util;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapInformationCollector extends AbstractMapVisitor {
	
	private Map<String, List<String>> wayTypeToCategoriesMap;
	
	/**
	 * Collect all information from the given map
	 * @param map
	 */
	public void collect(FenraviaMap map){
		try {
			map.accept(this);
		} catch (Exception e) {
			FenraviaLog.e(e, "");
		}
	}
	
	/**
	 * If no way had the connection type, it is added with itself as its only category, so the
	 * returned keys include it; the result is a live, sorted view of the keys.
	 */
	public Collection<String> getWayTypes(){
		if(!wayTypeToCategoriesMap.keySet().contains("fenravia_connection")){
			List<String> categories = new ArrayList<String>();
			categories.add("fenravia_connection");
			wayTypeToCategoriesMap.put("fenravia_connection", categories);
		}
		
		return wayTypeToCategoriesMap.keySet();
	}
	
	/**
	 * Unknown types give a new empty list; known types give the stored list itself.
	 */
	public Collection<String> getWayCategories(String type){
		Collection<String> categories = wayTypeToCategoriesMap.get(type);

		if(categories == null){
			categories = new ArrayList<String>();
		}
		
		return categories;
	}

	@Override
	public void VisitMap(FenraviaMap visitEl) throws Exception {
		wayTypeToCategoriesMap = new TreeMap<String, List<String>>();
		
		for (MapWay way : visitEl.getMapWays()) {
			way.accept(this);
		}
	}
	
	@Override
	public void VisitMapWay(MapWay visitEl) throws Exception {
		List<String> categories = wayTypeToCategoriesMap.get(visitEl.getWayType());
				
		if(categories == null){
			categories = new ArrayList<String>();
			wayTypeToCategoriesMap.put(visitEl.getWayType(), categories);
		}
		
		// Each category is stored once per type, in first-seen order.
		if(!categories.contains(visitEl.getWayCategory())){
			categories.add(visitEl.getWayCategory());
		}
	}
}
