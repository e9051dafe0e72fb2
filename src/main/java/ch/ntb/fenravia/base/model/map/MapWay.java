package ch.ntb.fenravia.base.model.map;

import android.graphics.Color;

import ch.ntb.fenravia.base.model.visitor.IMapVisitor;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Represents a way on a map. It is a collection of MapPoints in a fixed
 * order. A typical use case for MapWays would be a lift or a slope.
 */
public abstract class MapWay {

	public static enum MapWayStatus {
		CLOSED, OPEN
	};

	public static final String FENRAVIA_CONNECTION_TYPE = "fenravia_connection";
	public static final String FENRAVIA_CONNECTION_POI_TYPE = "fenravia_connection_poi";
	public static final String FENRAVIA_CONNECTION_CATEGORY = "fenravia_connection";
	public static final String FENRAVIA_CONNECTION_POI_CATEGORY = "fenravia_connection_poi";
	public static final int DEFAULT_WAY_COLOR = Color.rgb(94, 113, 131);
	public static final double DEFAULT_AVERAGE_SPEED = 20.0d;

	/**
	 * Is used as the EventID in the publish-subscribe model
	 */
	public static String mapPointAddedToMapWayEvent = "mapPointAddedToMapWayEvent";

	/**
	 * Is used as the EventID in the publish-subscribe model
	 */
	public static String mapPointRemovedFromMapWayEvent = "mapPointRemovedFromMapWayEvent";
	
	private long wayID;
	/**
	 * ID that is used to identify the MapWay from an external application.
	 */
	private String wayExternalIdent = "";
	private String wayName;
	private String wayType;
	private String wayCategory;
	private double wayAverageSpeed;

	private List<MapPointReference> wayPoints;
	private Map<String, String> wayAttributes;
	private MapWayStatus wayStatus;
	private boolean isBidirectional = false;
	private boolean isWayVisible = true;

	/**
	 * Creates a new MapWay with wayID set to -1.
	 * 
	 * @param wayName
	 * @param wayType
	 * @param wayCategory
	 */
	public MapWay(String wayName, String wayType, String wayCategory) {
		// An ID of -1 marks a way that has not yet been given an ID.
		this(-1, wayName, wayType, wayCategory);
	}

	/**
	 * Creates a new MapWay setting the ID to the given value.
	 * 
	 * @param wayID
	 * @param wayName
	 * @param wayType
	 * @param waysCategory
	 */
	public MapWay(long wayID, String wayName, String wayType, String waysCategory) {
		this.wayID = wayID;
		this.wayName = wayName;
		this.wayType = wayType;
		this.wayCategory = waysCategory;

		// Every new way starts OPEN, with the default speed and empty point and attribute
		// collections.
		this.wayAverageSpeed = MapWay.DEFAULT_AVERAGE_SPEED;
		this.wayPoints = new ArrayList<MapPointReference>();
		// A TreeMap keeps attributes sorted by key, so getAttributes() iterates in key order; a
		// null key throws an exception.
		this.wayAttributes = new TreeMap<String, String>();
		this.wayStatus = MapWayStatus.OPEN;
	}

	/**
	 * returns a copy of the MapWay object - attributes, points, statuses are taken over too.
	 * @return
	 */
	public abstract MapWay copy();
	
	public long getWayID() {
		return wayID;
	}

	public void setWayID(long wayID) {
		this.wayID = wayID;
	}

	/**
	 * returns the external identifier.
	 * @return
	 */
	public String getWayExternalIdent() {
		return wayExternalIdent;
	}

	/**
	 * sets the external identifier.
	 * @param ident
	 */
	public void setWayExternalIdent(String ident) {
		this.wayExternalIdent = ident;
	}

	public String getWayName() {
		return wayName;
	}

	public void setWayName(String wayName) {
		this.wayName = wayName;
	}

	/**
	 * a human-readable description of what the way type is.
	 * 
	 * @return
	 */
	public String getWayType() {
		return wayType;
	}

	public void setWayType(String wayType) {
		this.wayType = wayType;
	}

	/**
	 * a human-readable description of the category a certain MapWay
	 * belongs to.
	 * 
	 * @return
	 */
	public String getWayCategory() {
		return wayCategory;
	}

	public void setWayCategory(String wayCategory) {
		this.wayCategory = wayCategory;
	}

	public double getWayAverageSpeed() {
		return wayAverageSpeed;
	}

	public void setWayAverageSpeed(double wayAverageSpeed) {
		this.wayAverageSpeed = wayAverageSpeed;
	}

	/**
	 * returns whether the way is 'OPEN' or 'CLOSED'
	 * 
	 * @return
	 */
	public MapWayStatus getWayStatus() {
		return wayStatus;
	}

	public void setWayStatus(MapWayStatus wayStatus) {
		this.wayStatus = wayStatus;
	}
	
	protected void setWayPoints(List<MapPointReference> pointReferences) {
		this.wayPoints = pointReferences;
	}

	protected Map<String, String> getWayAttributes() {
		return wayAttributes;
	}
	
	protected void setWayAttributes(Map<String, String> attributes) {
		this.wayAttributes = attributes;
	}
	
	/** 
	 *  This just returns a String that represents this map-way and that can be used for logging/debugging purposes.
	 *  The following information is contained: 
	 *  <ul>
	 *  <li><b>Type</b> (can either be <i>Slope</i> or <i>Lift</i>)</li>
	 *  <li><b>ID</b></li>
	 *  <li><b>Ident:</b> (the external identifier)</li>
	 * </ul>
	 * If the ident is <code>null</code>, a '<code>-</code>' is instead printed.
	 **/
	public String getDescription() {
		String type = isLift() ? "Lift" : "Slope"; 
		// A null ident prints as "-", but an empty ident prints as blanks.
		String ident = wayExternalIdent != null ? wayExternalIdent : "-";
		// The ID and ident are right-aligned in fields at least five characters wide; longer
		// values are not cut.
		return String.format("{%s | %5d | %5s}", type, wayID, ident);
	}
	
	public List<MapPointReference> getWayPoints() {
		// The view is read-only, but it is backed by wayPoints, so later additions and removals
		// show through it.
		return Collections.unmodifiableList(wayPoints);
	}

	protected void addPoint(MapPointReference point) {
		wayPoints.add(point);
		fireEvent(mapPointAddedToMapWayEvent, point);
	}

	/**
	 * Inserts the MapPoint as the first MapPoint (of course also modifying the
	 * orders of the MapPointReferences returned by getWayPoints())
	 * 
	 * @param point
	 */
	protected void addStartPoint(MapPointReference point) {
		wayPoints.add(0, point);
		fireEvent(mapPointAddedToMapWayEvent, point);
	}

	/**
	 * Inserts the MapPoint as the last MapPoint, or as the only
	 * MapPoint if the way is empty (of course also modifying the orders of the
	 * MapPointReferences returned by getWayPoints())
	 * 
	 * @param point
	 */
	protected void addEndPoint(MapPointReference point) {

		// On an empty way the point becomes the only entry; otherwise it goes after the current
		// last point and becomes the new end point.
		if (wayPoints.size() == 0) {
			wayPoints.add(0, point);
		} else {
			// Example: with points [A, B, C], adding D gives [A, B, C, D].
			wayPoints.add(point);
		}

		fireEvent(mapPointAddedToMapWayEvent, point);
	}

	protected void removePoint(MapPointReference point) {
		// Fires the removed event even when the reference was not in the list.
		wayPoints.remove(point);
		fireEvent(mapPointRemovedFromMapWayEvent, point);
	}

	/**
	 * Removes all MapPointReferences pointing to the given MapPoint
	 * 
	 * @param mapPoint
	 */
	protected void removePoint(MapPoint mapPoint) {
		// The loop walks over a copy because removePoint(MapPointReference) changes wayPoints, and
		// removing from the list being iterated would throw a ConcurrentModificationException.
		ArrayList<MapPointReference> copyOfPoints = new ArrayList<MapPointReference>(
				wayPoints);
		for (MapPointReference mapPointReference : copyOfPoints) {
			// Matching is by identity (==), not equals, so a different MapPoint object at the same
			// location is not removed.
			if (mapPointReference.getReferencedMapPoint() == mapPoint) {
				this.removePoint(mapPointReference);
			}
		}
	}

	public boolean containsPoint(MapPoint mapPoint) {
		boolean result = false;
		for (MapPointReference mapPointReference : wayPoints) {
			// Matches by identity, like removePoint(MapPoint).
			if (mapPointReference.getReferencedMapPoint() == mapPoint)
				return true;
		}

		return result;
	}

	public void setAttribute(String key, String value) {
		wayAttributes.put(key, value);
	}

	public String getAttribute(String key) {
		return wayAttributes.get(key);
	}

	/**
	 * Gets all attribute-key-value pairs that have been associated with the
	 * MapWay before
	 * 
	 * @return
	 */
	public Set<Map.Entry<String, String>> getAttributes() {
		// The returned entry set is backed by the attribute map, so removing or changing entries
		// through it changes this way's attributes.
		return wayAttributes.entrySet();
	}

	/**
	 * Returns true, if this is a lift. It returns false, if this is a slope
	 * 
	 * @return
	 */
	public abstract boolean isLift();
	
	public void accept(IMapVisitor visitor) throws Exception {
		visitor.VisitMapWay(this);
	}

	/**
	 * Events are posted only while FenraviaMap.isFireEvents() is true, so point changes made while it
	 * is false are not reported to subscribers.
	 */
	private void fireEvent(String EventName, Object eventInfo) {

		if (FenraviaMap.isFireEvents()) {
			NotificationCenter.defaultCenter().postNotification(this,
					EventName, eventInfo);
		}
	}

	public static class MapSlope extends MapWay {
		public MapSlope(String wayName, String wayType, String wayCategory) {
			super(wayName, wayType, wayCategory);
		}

		public MapSlope(long wayID, String wayName, String wayType, String wayCategory) {
			super(wayID, wayName, wayType, wayCategory);
		}

		@Override
		public boolean isLift() {
			return false;
		}

		@Override
		public MapWay copy() {
			MapWay.MapSlope copy = new MapWay.MapSlope(this.getWayName(), this.getWayType(), this.getWayCategory());
			copy.setWayAverageSpeed(this.getWayAverageSpeed());
			copy.setWayID(this.getWayID());
			copy.setWayName(this.getWayName());
			copy.setWayType(this.getWayType());
			copy.setWayCategory(this.getWayCategory());
			copy.setWayAverageSpeed(this.getWayAverageSpeed());
			// The copy gets its own list holding this way's point references.
			copy.setWayPoints(new ArrayList<MapPointReference>(this.getWayPoints()));
			// The attribute map object is shared, not copied, so setAttribute on either way
			// changes both.
			copy.setWayAttributes(this.getWayAttributes());
			// The external ident, bidirectional and visibility flags are not carried over; the
			// copy keeps their defaults.
			copy.setWayStatus(this.getWayStatus());
			return copy;
		}
	}

	public static class MapLift extends MapWay {
		public MapLift(String wayName, String wayType, String wayCategory) {
			super(wayName, wayType, wayCategory);
		}

		public MapLift(long wayID, String wayName, String wayType, String wayCategory) {
			super(wayID, wayName, wayType, wayCategory);
		}

		@Override
		public boolean isLift() {
			return true;
		}

		@Override
		public MapWay copy() {
			MapWay.MapLift copy = new MapWay.MapLift(this.getWayName(), this.getWayType(), this.getWayCategory());
			copy.setWayAverageSpeed(this.getWayAverageSpeed());
			copy.setWayID(this.getWayID());
			copy.setWayName(this.getWayName());
			copy.setWayType(this.getWayType());
			copy.setWayCategory(this.getWayCategory());
			copy.setWayAverageSpeed(this.getWayAverageSpeed());
			// Same as in MapSlope.copy(): own point list and shared attribute map.
			copy.setWayPoints(new ArrayList<MapPointReference>(this.getWayPoints()));
			copy.setWayAttributes(this.getWayAttributes());
			// The external ident, bidirectional and visibility flags keep their defaults in the
			// copy.
			copy.setWayStatus(this.getWayStatus());
			return copy;
		}
	}

	/**
	 * returns the first MapPoint of the ways' point array
	 * 
	 * @return
	 */
	public MapPoint getStartPoint() {
		// Returns null for an empty way; check hasStartPoint() first.
		return wayPoints.size() > 0 ? wayPoints.get(0).getReferencedMapPoint() : null;
	}

	/**
	 * returns whether the way has a first point or not
	 * @return
	 */
	public boolean hasStartPoint() {
		return wayPoints.size() > 0;
	}
	
	/**
	 * returns the last MapPoint of the ways' point array
	 * 
	 * @return
	 */
	public MapPoint getEndPoint() {
		// Returns null for an empty way; on a way with one point, the start and end point are the
		// same.
		return wayPoints.size() > 0 ? wayPoints.get(wayPoints.size() - 1).getReferencedMapPoint() : null;
	}
	
	/**
	 * returns whether the way has a last point or not
	 * @return
	 */
	public boolean hasEndPoint() {
		return wayPoints.size() > 0;
	}
	
	/**
	 * returns a String representation of this object
	 */
	public String toString() {
		
		String wayInfo = this.getWayName() + ", " + this.getWayStatus() + ", "
				+ this.getWayType() + ", " + this.getWayCategory();
		
		// The ident is put in front only when it is neither null nor empty.
		if (this.getWayExternalIdent() != null && !this.getWayExternalIdent().equals(""))
			wayInfo = this.getWayExternalIdent() + ", " + wayInfo; 
		
		return wayInfo;
	}

	/**
	 * returns whether the MapWay should be handled as an bidirectional way. Usually a MapWay is unidirectional.
	 * @return
	 */
	public boolean isBidirectional() {
		return isBidirectional;
	}

	
	/**
	 * sets whether the MapWay should be handled as an bidirectional way. Usually a MapWay is unidirectional.
	 * @param isBidirectional
	 */
	public void setBidirectional(boolean isBidirectional) {
		this.isBidirectional = isBidirectional;
	}

	/**
	 * Returns whether this MapWay is visible and must be rendered by the Renderer. Default is true.
	 * @return
	 */
	public boolean isWayVisible() {
		return isWayVisible;
	}

	
	/**
	 * sets whether this MapWay is visible and must be rendered by the Renderer. Default is true.
	 * @param isWayVisible
	 */
	public void setWayVisible(boolean isWayVisible) {
		this.isWayVisible = isWayVisible;
	}

	/**
	 * returns whether this is an Connection between two MapWays
	 * @return
	 */
	public boolean isConnection() {
		// Throws a NullPointerException if the way type is null; the comparison ignores case.
		return this.getWayType().equalsIgnoreCase(MapWay.FENRAVIA_CONNECTION_TYPE);
	}

	/**
	 * returns whether this Way is for connecting a Poi with a Way
	 * @return
	 */
	public boolean isPoiConnection() {
		// Throws a NullPointerException if the way type is null; the comparison ignores case.
		return this.getWayType().equalsIgnoreCase(MapWay.FENRAVIA_CONNECTION_POI_TYPE);
	}
}
