package ch.ntb.fenravia.base.model.map;

import ch.ntb.fenravia.base.model.visitor.IMapVisitor;

/**
 * Each reference passes every call on to one shared MapPoint, so a change made through any
 * reference changes that same point for all ways that use it.
 */
public class MapPointReference extends AbstractMapPoint
{

    private MapPoint referencedPoint;

    /**
     * Creates a new reference point to the given map-point
     * 
     * @param mapPoint
     *            The map-point to reference
     */
    public MapPointReference(MapPoint mapPoint)
    {
        super();
        referencedPoint = mapPoint;
    }

    /**
     * Returns the original map point to which this reference refers (or points).
     * 
     * @return The map-point that is (or refers) points to
     */
    public MapPoint getReferencedMapPoint()
    {
        return referencedPoint;
    }

    @Override
    public int getMapX()
    {
        return referencedPoint.getMapX();
    }

    @Override
    public void setMapX(int mapX)
    {
        // This moves the shared point for every way that references it, not just this one
        // reference.
        referencedPoint.setMapX(mapX);
    }

    @Override
    public int getMapY()
    {
        return referencedPoint.getMapY();
    }

    @Override
    public void setMapY(int mapY)
    {
        referencedPoint.setMapY(mapY);
    }

    @Override
    public boolean isReferencePoint()
    {
        return true;
    }

    @Override
    public void accept(IMapVisitor visitor) throws Exception
    {
        visitor.VisitMapPointReference(this);
    }

    public String toString()
    {
        // Prints the id of the point it refers to, so a reference and its point show the same
        // number with different letters.
        String result = "R (" + this.getReferencedMapPoint().getId() + ")";
        return result;
    }

    public boolean hasMultipleWayFlag()
    {
        return referencedPoint.hasMultipleWayFlag();
    }

    public void setMultipleWayFlag(boolean multipleWayFlag)
    {
        referencedPoint.setMultipleWayFlag(multipleWayFlag);
    }
}
