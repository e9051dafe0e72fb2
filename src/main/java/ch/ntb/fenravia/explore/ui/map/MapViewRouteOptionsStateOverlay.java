/*
 * Map overlay whose only change from MapViewStateOverlay is which ways it shows.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.model.map.MapWay;

public class MapViewRouteOptionsStateOverlay extends MapViewStateOverlay {

    public MapViewRouteOptionsStateOverlay(Context context, AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapViewRouteOptionsStateOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewRouteOptionsStateOverlay(Context context) {
        super(context);
    }

    @Override
    protected boolean isWayVisible(MapWay way) {
        // A way is shown only if it is a lift whose status is OPEN. Closed lifts and all non-lift
        // ways are hidden.
        return (way.isLift() && way.getWayStatus() == MapWay.MapWayStatus.OPEN);
    }

}
