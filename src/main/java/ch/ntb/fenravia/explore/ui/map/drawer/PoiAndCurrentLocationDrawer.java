/*
 * Draws points of interest the way PoiDrawer does and hands plain point graphics to an inner
 * CurrentLocationDrawer. Among those, only the user's location point gets drawn, using the shared
 * pulsing scale.
 */
package ch.ntb.fenravia.explore.ui.map.drawer;

import android.graphics.Canvas;

import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;

public class PoiAndCurrentLocationDrawer extends PoiDrawer {

	private CurrentLocationDrawer currentLocationDrawer;
	
	public PoiAndCurrentLocationDrawer(Canvas canvas) {
		super(canvas);
		currentLocationDrawer = new CurrentLocationDrawer(canvas);
	}

	@Override
	public void VisitPoint(MapPointGraphic visitEl) throws Exception {
		currentLocationDrawer.VisitPoint(visitEl);
		return;
	}
	
	@Override
	public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception {
		super.VisitPointPoi(visitEl);
		return;
	}
}
