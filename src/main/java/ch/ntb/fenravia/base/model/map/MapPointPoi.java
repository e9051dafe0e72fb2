/*
 * Ties a point of interest to a map point; its geographic position is copied from the poi once at
 * construction, while the pixel position is given directly or taken from another map point.
 */
package ch.ntb.fenravia.base.model.map;

import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.visitor.IMapVisitor;

public class MapPointPoi extends MapPoint
{
    private PointOfInterest poi;

    public MapPointPoi(PointOfInterest _poi, int mapX, int mapY)
    {
        super(_poi.getLatitude(), _poi.getLongitude(), _poi.getAltitude(), mapX, mapY);
        poi = _poi;
    }

    public MapPointPoi(PointOfInterest _poi, AbstractMapPoint mapPoint)
    {
        // Only the pixel position of the given point is used; its geographic location is ignored.
        this(_poi, mapPoint.getMapX(), mapPoint.getMapY());
    }

    public PointOfInterest getPoi()
    {
        return poi;
    }

    public void accept(IMapVisitor visitor) throws Exception
    {
        visitor.VisitMapPointPoi(this);
    }

    public String toString()
    {
        return String.format("Poi: %s, X: %d, Y: %d", getPoi().getName(), getMapX(), getMapY());
    }
}
