package ch.ntb.fenravia.base.model.map;

import android.annotation.SuppressLint;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.visitor.IMapVisitor;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FenraviaMap
{
    private int id;
    private String name;
    /**
     * This flag is static, so it is shared by every map. Each new map sets it back to true.
     */
    private static boolean fireEvents;

    private String imagePath;

    private Set<String> mapWayTypeCache;
    /**
     * Associates a map-point to their ids
     */
    private Map<Long, MapPoint> mapPoints;

    /**
     * Associates a way/edge to their ids
     */
    private Map<Long, MapWay> mapWays;

    private long nextPointId;
    private long nextWayId;

    private Model model;

    public static String mapWayAddedToMapEvent = "mapWayAddedToMapEvent";
    public static String mapWayRemovedFromMapEvent = "mapWayRemovedFromMapEvent";
    public static String mapPointAddedToMapEvent = "mapPointAddedToMapEvent";
    public static String mapPointRemovedFromMapEvent = "mapPointRemovedFromMapEvent";

    /**
     * Creates a new map for a model (setup and running)
     * 
     * @param _name
     *            The name of the map.
     */
    @SuppressLint("UseSparseArrays")
    public FenraviaMap(String _name)
    {
        id = -1;
        name = _name;
        nextPointId = 0;
        nextWayId = 0;
        mapPoints = new TreeMap<Long, MapPoint>();
        mapWays = new TreeMap<Long, MapWay>();
        model = null;
        mapWayTypeCache = new HashSet<String>();
        // Creating any map turns events back on for all maps, even if another part of the program
        // turned them off.
        FenraviaMap.fireEvents = true;
    }

    /**
     * Returns the model using this map
     */
    public Model getMapModel()
    {
        return this.model;
    }

    /**
     * Sets the model that uses this map (or calls removeMap if the new model == null and
     * current model != null)
     * 
     * @param _model
     */
    public void setMapModel(Model _model)
    {
        // Only a change of model does anything, so setting the same model again does not call
        // addMap a second time.
        if (model != _model)
        {
            // Moving straight to another model does not remove this map from the old one. Only
            // setting null does.
            if (model != null && _model == null)
            {
                model.removeMap(this);
            }

            model = _model;
            if (model != null)
            {
                model.addMap(this);
            }
        }
    }

    public int getId()
    {
        return id;
    }

    public void setId(int _id)
    {
        id = _id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String _name)
    {
        name = _name;
    }

    /**
     * This method returns string representing a path to a file containing the
     * map in a visually friendly way
     * 
     * @return Filepath for a file representing the map
     */
    public String getImagePath()
    {
        return imagePath;
    }

    /**
     * This methods sets the path to a file containing the visual map
     * information
     * 
     * @param imagePath
     *            The new filepath for the map
     */
    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    // ////////////////
    // Methods for Ways
    // ////////////////

    /**
     * Returns a list of all current connections between key-points on this map
     * 
     * @return A list of all map-connections
     */
    public List<MapWay> getMapWays()
    {
        // Returns a copy, so callers can change ways on the map while iterating over this list.
        return new ArrayList<MapWay>(mapWays.values());
    }

    /**
     * Returns a list of all current map-points.
     * 
     * @return A list of all map-points
     */
    public List<MapPoint> getMapPoints()
    {
        // Returns an unmodifiable copy, ordered by id because the storage is a TreeMap.
        return Collections.unmodifiableList(new ArrayList<MapPoint>(mapPoints.values()));
    }

    /**
     * Returns the edge that has the given id
     * 
     * @param id
     *            The id of the map-connection to get
     * @return The map-connection with the id <code> id </code> or <code> null </code> if it does not exist
     */
    public MapWay getMapWay(long id)
    {
        return (mapWays.containsKey(id)) ? mapWays.get(id) : null;
    }

    /**
     * This method is used to add a new map-way to the map. If the id of the map-way is lower than the next free id,
     * a new id is assigned automatically.
     * 
     * @param mapWay
     *            The map-way to be added
     */
    public void addMapWay(MapWay mapWay)
    {
        // Ids at or above the counter are kept and move the counter on. Lower ids are replaced.
        // For example, with a counter of 5, id 9 stays 9 and the counter becomes 10, while id 2
        // becomes 10.
        if (mapWay.getWayID() >= nextWayId)
        {
            nextWayId = mapWay.getWayID() + 1;
        }

        else
        {
            mapWay.setWayID(nextWayId);
            nextWayId++;
        }
        // Records every non-empty way type, and getSlopes reads from this record. Removing a way
        // does not take its type back out.
        if (mapWay.getWayType() != null && !mapWay.getWayType().isEmpty())
        {
            mapWayTypeCache.add(mapWay.getWayType());
        }

        // A way whose id is already used replaces the earlier way without a removed event.
        mapWays.put(mapWay.getWayID(), mapWay);
        fireEvent(mapWayAddedToMapEvent, mapWay);
    }

    /**
     * This method is called to remove a map-connection form the list of map-connections
     * 
     * @param mapWay
     *            The map-connection to be removed
     */
    public void removeMapWay(MapWay mapWay)
    {
        if (mapWays.containsKey(mapWay.getWayID()))
        {
            mapWays.remove(mapWay.getWayID());
            fireEvent(mapWayRemovedFromMapEvent, mapWay);
        }
    }

    /**
     * This method is called to remove all map-connection form the list of map-connections
     * 
     */
    public void removeAllMapWays()
    {
        mapWays.clear();
        // A null payload tells listeners that all ways were removed.
        fireEvent(mapWayRemovedFromMapEvent, null);
    }

    /**
     * This method checks whether a map-way with the given name (ignoring case) exists.
     * 
     * @param _name
     *            The name of the map-way to search for
     * @return <code> true </code> if such a map-way exists, <code> false </code> otherwise
     */
    public boolean containsMapWay(String _name)
    {
        boolean found = false;
        for (MapWay mapWay : mapWays.values())
        {
            // A way with a null name throws a NullPointerException here.
            if (mapWay.getWayName().equalsIgnoreCase(_name))
            {
                found = true;
                break;
            }
        }

        return found;
    }

    // ///////////////////
    // Methods for Points
    // ///////////////////

    /**
     * Returns the map-point that has the given id.
     * 
     * @return The map-point or <code> null </code> if it does not exist
     */
    public MapPoint getMapPoint(long id)
    {
        return (mapPoints.containsKey(id)) ? mapPoints.get(id) : null;
    }

    /**
     * Adds a map-point to the map so that it can be referenced later during generation of connections, etc.
     * 
     * @param mapPoint
     *            The map-point to be added
     */
    public void addMapPoint(MapPoint mapPoint)
    {
        // There are three cases. Ids at or above the counter are kept as they are, ids of -2 or
        // below are kept as fixed ids, and -1 or other free low ids get the next id. An id that is
        // already in the map is left alone.
        if (mapPoint.getId() >= nextPointId)
        {
            nextPointId = mapPoint.getId() + 1;
            // This branch fires an added event, like the other two.
            mapPoints.put(mapPoint.getId(), mapPoint);
            fireEvent(mapPointAddedToMapEvent, mapPoint);
        }
        else if (mapPoint.getId() <= -2)
        {
            mapPoints.put(mapPoint.getId(), mapPoint);
            fireEvent(mapPointAddedToMapEvent, mapPoint);
        }
        else if (!mapPoints.containsKey(mapPoint.getId()))
        {
            mapPoint.setId(nextPointId);
            nextPointId++;
            mapPoints.put(mapPoint.getId(), mapPoint);
            fireEvent(mapPointAddedToMapEvent, mapPoint);
        }
    }

    public void addMapPoint(MapPoint mapPoint, MapWay mapWay, boolean asStart, boolean asEnd)
    {
        addMapPoint(mapPoint);
        MapPointReference pointToAdd = new MapPointReference(mapPoint);
        if (asStart)
        {
            mapWay.addStartPoint(pointToAdd);
        }
        else if (asEnd)
        {
            mapWay.addEndPoint(pointToAdd);
        }
        else
        {
            mapWay.addPoint(pointToAdd);
        }

    }

    /**
     * Removes a given item from the list of edge-points. If this element is still registered as part of map-connections
     * it is automatically removed from the list of map-connections, too.
     * 
     * @param mapPoint
     *            The map-point to be removed from the edges.
     */
    public void removeMapPoint(MapPoint mapPoint)
    {
        if (mapPoints.containsKey(mapPoint.getId()))
        {
            // since the point cannot be removed from the MapPoint itself (or at least not by maintaining
            // the current model) we need to search for all ways containing the point, and remove the point from there
            for (MapWay way : getMapWays())
            {
                // Loops over a copy of the ways, so the changes made inside removePoint cannot
                // break the loop.
                way.removePoint(mapPoint);
            }
            mapPoints.remove(mapPoint.getId());
            // Setting the id back to -1 lets the point be added again later and get a fresh id.
            mapPoint.setId(-1);
            fireEvent(mapPointRemovedFromMapEvent, mapPoint);
        }
    }

    /**
     * Only removes the reference from the way. The point itself stays in this map.
     */
    public void removeMapPoint(MapPointReference mapPoint, MapWay mapWay)
    {
        mapWay.removePoint(mapPoint);
    }

    public static boolean isFireEvents()
    {
        return fireEvents;
    }

    public static void setFireEvents(boolean fireEvents)
    {
        FenraviaMap.fireEvents = fireEvents;
    }

    public void accept(IMapVisitor visitor) throws Exception
    {
        visitor.VisitMap(this);
    }

    public String toString()
    {
        return this.getName();
    }

    private void fireEvent(String eventID, Object eventInfo)
    {
        if (isFireEvents())
        {
            // Only runs while the shared static flag is on.
            NotificationCenter.defaultCenter().postNotification(this, eventID, eventInfo);
        }
    }

    public List<String> getLifts(IFenraviaConfiguration _fenraviaConfiguration)
    {
        return _fenraviaConfiguration.getLiftTypeNames();
    }

    public List<String> getSlopes(IFenraviaConfiguration _fenraviaConfiguration)
    {
        ArrayList<String> toReturn = new ArrayList<String>(mapWayTypeCache);
        // Slopes are every way type that was seen, minus the lift type names from the
        // configuration.
        toReturn.removeAll(_fenraviaConfiguration.getLiftTypeNames());
        return toReturn;
    }
}
