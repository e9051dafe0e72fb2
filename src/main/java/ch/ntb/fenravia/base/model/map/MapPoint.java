package ch.ntb.fenravia.base.model.map;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.visitor.IMapVisitor;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;

/**
 * This class represents a point within the map. A point needs a latitude,
 * longitude, altitude triple as well as the position, where it should be drawn
 * (this is measured in pixel which might be offset by a user defined value).
 * 
 */
public class MapPoint extends AbstractMapPoint
{
    /**
     * -1 means the point is not in a map. FenraviaMap assigns the real id.
     */
    private long id;

    /**
     * The latitude, longitude and altitude of the key point.
     */
    private GeoLocation geoLocation;

    /**
     * The position (in pixel) where to draw the key point. X-coordinates.
     */
    private int mapX;

    /**
     * The position (in pixel) where to draw the key point. Y-coordinates.
     */
    private int mapY;
    private boolean multipleWayFlag;

    /**
     * Creates a key-point for the edge graph. A key-point is a point the the earth (public roads, cycleways,
     * footways,..) where changes in drawing happen (e.g. change of direction for a road).
     * 
     * @param _latitdude
     *            The latitude of the point
     * @param _longitude
     *            The longitude of the point
     * @param _altitdue
     *            The altitude of the point
     */
    public MapPoint(double _latitdude, double _longitude, double _altitdue)
    {
        id = -1;
        geoLocation = new GeoLocation(_latitdude, _longitude, _altitdue);
    }

    /**
     * Creates a key-point for the edge graph. A key-point is a point the the earth (public roads, cyclewasy,
     * footways,..) where changes in drawing happen (e.g. change of direction for a road).
     * 
     * @param _latitdude
     *            The latitude of the point
     * @param _longitude
     *            The longitude of the point
     * @param _altitdue
     *            The altitude of the point
     * @param _mapX
     *            The position in pixel where to draw the key point (x-coordinate)
     * @param _mapY
     *            The position in pixel where to draw the key point (y-coordinate)
     */
    public MapPoint(double _latitdude, double _longitude, double _altitdue, int _mapX, int _mapY)
    {
        this(_latitdude, _longitude, _altitdue);
        setMapX(_mapX);
        setMapY(_mapY);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Returns the X-position (in pixel on the map) of the key point (determines the position on the map image/view
     * where the key point should be drawn.
     * 
     * @return The x-position where to draw the point
     */
    public int getMapX()
    {
        return mapX;
    }

    /**
     * Sets the X-position (in pixel on the map) of the key point (determines the position on the map image/view where
     * the key point should be drawn.
     * 
     * @param mapX
     *            The new x-position used to draw the key point.
     */
    public void setMapX(int mapX)
    {
        this.mapX = mapX;
    }

    /**
     * Returns the Y-position (in pixel on the map) of the key point (determines the position on the map image/view
     * where the key point should be drawn.
     * 
     * @return The y-position where to draw the point
     */
    public int getMapY()
    {
        return mapY;
    }

    /**
     * Sets the Y-position (in pixel on the map) of the key point (determines the position on the map image/view where
     * the key point should be drawn.
     * 
     * @param mapY
     *            The new y-position used to draw the key point.
     */
    public void setMapY(int mapY)
    {
        this.mapY = mapY;
    }

    public boolean isReferencePoint()
    {
        // A plain point owns its coordinates. Only MapPointReference returns true.
        return false;
    }

    public boolean isPartOfMapWay(MapWay con)
    {
        return (con == null) ? false : con.containsPoint(this);
    }

    /**
     * Accepts an visitor implementing the IMapVisitior interface.
     * 
     * @param visitor
     *            The visitor to be accepted.
     * @throws Exception
     *             Any exception describing a problem related to the visitor.
     */
    @Override
    public void accept(IMapVisitor visitor) throws Exception
    {
        visitor.VisitMapPoint(this);
    }

    /**
     * This method is called when using a BoundingBoxCalculatorVisitor to describe the bounding box of an object. This
     * is done (instead of the accept() method) since the method Exception does not need to be handled when calling the
     * calculator using this method!
     * 
     * @param visitor
     *            The bounding box calculator
     */
    public void accept(BoundingBoxCalculatorVisitor visitor)
    {
        // Has no throws clause, so callers of the bounding box calculation need no exception
        // handling.
        visitor.visitMapPoint(this);
    }

    public String toString()
    {
        String result = "P (" + this.getId() + ")";
        return result;
    }

    /**
     * Returns the latitude, longitude and altitude defined for this key-point.
     * 
     * @return The latitude, longitude and altitude defined for this key-point.
     */
    public GeoLocation getGeoLocation()
    {
        return geoLocation;
    }

    public boolean hasMultipleWayFlag()
    {
        return multipleWayFlag;
    }

    /**
     * Set a flag that signalizes, that this MapPoint is part of more than one
     * way.
     * 
     * @param flag
     *            must be true when this MapPoint is part of more than one way,
     *            else false.
     */
    public void setMultipleWayFlag(boolean flag)
    {
        multipleWayFlag = flag;
    }

    /**
     * Returns null when the point is not a MapPointPoi, instead of throwing a ClassCastException.
     */
    public static MapPointPoi saveCastToMapPointPoi(MapPoint point)
    {
        MapPointPoi pointPoi = null;
        if (point instanceof MapPointPoi)
        {
            pointPoi = (MapPointPoi) point;
        }
        return pointPoi;
    }
}
