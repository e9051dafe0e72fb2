/*
 * Declares the shared face of map points: pixel position, a reference test, a multiple-way flag
 * and visitor dispatch, so points and references can be handled alike.
 */
package ch.ntb.fenravia.base.model.map;

import ch.ntb.fenravia.base.model.visitor.IMapVisitor;

public abstract class AbstractMapPoint
{
    public abstract int getMapX();

    public abstract void setMapX(int mapX);

    public abstract int getMapY();

    public abstract void setMapY(int mapY);

    public abstract boolean isReferencePoint();

    public abstract void accept(IMapVisitor visitor) throws Exception;

    public abstract boolean hasMultipleWayFlag();

    public abstract void setMultipleWayFlag(boolean multipleWayFlag);
}
