/*
 * Hit test that marks a point as selected when the touch falls inside a square click area around
 * the point's screen position. The square's side comes from the poi_bitmap_width dimension, and
 * its placement relative to the point from two configured fractions. POI and tour-tip visits are
 * both passed to the base class's POI handling.
 */
package ch.ntb.fenravia.explore.ui.map.selector;

import android.view.MotionEvent;

import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;

public class GraphicPointSelector extends MapOverlaySelector {

	// position of the point inside the clickable area, as fraction of its size from the upper left corner
	protected float yFactor;
	protected float xFactor;

	public GraphicPointSelector(MotionEvent event) {
		super(event);

		// The size computed by the base constructor serves as fallback for the named dimension.
		clickAreaSize = getResourceProvider().getDimenR("poi_bitmap_width", clickAreaSize);
		
		xFactor = AppContext.instance().getFenraviaConfiguration().getOffsetPoiXProcentalFromLeftUpperCorner();
		yFactor = AppContext.instance().getFenraviaConfiguration().getOffsetPoiYProcentalFromLeftUpperCorner();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ch.ntb.fenravia.explore.ui.map.visitor.AbstractGraphicElementVisitor#VisitPoint
	 * (ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic)
	 */
	@Override
	public void VisitPoint(MapPointGraphic visitEl) throws Exception {
		float clickX = event.getX();
		float clickY = event.getY();

		float pointX = visitEl.getVisualX(); 
		float pointY = visitEl.getVisualY(); 
		
		// Upper left corner of the square; with size 20 and factor 0.5 the point is centered, so a
		// point at x 100 accepts clicks with 90 < x < 110.
		float xArea = pointX - (clickAreaSize * xFactor);
		float yArea = pointY - (clickAreaSize * yFactor);
		
		// build clickable sector
		final boolean leftAreaBorderOk =
				clickX > xArea;
		
		final boolean rightAreaBorderOk =
				clickX < xArea + clickAreaSize;
		
		final boolean upperAreaBorderOk =
				clickY > yArea;
		
		final boolean lowerAreaBorderOK =
				clickY < yArea + clickAreaSize;
		
		// Bounds are strict, so a click exactly on an edge misses; with overlapping areas the last
		// element visited wins.
		if (leftAreaBorderOk
				&& rightAreaBorderOk
				&& upperAreaBorderOk
				&& lowerAreaBorderOK) {
			// element is in clickable area of the click
			hitElement = visitEl;
		}
	}
	
	@Override
	public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception
	{
		super.VisitPointPoi(visitEl);
	}
	
	@Override
	public void VisitPointTourTipPoi(MapPointTourTipPoiGraphic visitEl) throws Exception
	{
		super.VisitPointPoi(visitEl);
	}

	public GraphicElement<?> getHitElement() {
		return hitElement;
	}

}
