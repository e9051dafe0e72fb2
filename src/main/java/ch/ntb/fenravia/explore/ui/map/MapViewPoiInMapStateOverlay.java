/*
 * State overlay variant that narrows which map ways are shown, using the way types currently
 * chosen in the app context as a filter.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.explore.context.AppContext;

/**
* @summary ViewGroup overlay that makes the way part of a route visible
* @see IMapViewOverlay
*/
public class MapViewPoiInMapStateOverlay extends MapViewStateOverlay {

    public MapViewPoiInMapStateOverlay(Context context) {
        super(context);
    }

    public MapViewPoiInMapStateOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapViewPoiInMapStateOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected boolean isWayVisible(MapWay way){
        boolean isVisible = false;        
        // Only open ways flagged visible qualify. An empty type set then shows every type;
        // otherwise the way's type must be in the set, so with types {A} a way of type B stays
        // hidden.
        if (way.isWayVisible() && way.getWayStatus() == MapWay.MapWayStatus.OPEN){
            isVisible = AppContext.instance().getCurrentMapWayTypes().isEmpty() ? true : AppContext.instance().getCurrentMapWayTypes().contains(way.getWayType());    
        }
        return isVisible;
    }
}
