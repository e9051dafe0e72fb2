/*
 * Selects the point graphic closest to the touch position, with no distance limit, so any visited
 * point can win. select starts each pass with a fresh best candidate at distance Double.MAX_VALUE,
 * then visiting each element compares its straight-line screen distance to the best so far. select
 * must run before any visit or getHitElement, since selectedElement is only created there.
 */
package ch.ntb.fenravia.explore.ui.map.selector;

import android.view.MotionEvent;

import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointTourTipPoiGraphic;

public class GraphicPointShortesDistanceSelector extends MapOverlaySelector {

	private SelectedElement selectedElement;
	
	public GraphicPointShortesDistanceSelector(MotionEvent event) {
		super(event);
		
	}
	
	@Override
	public void select(Iterable<GraphicElement<?>> graphicElements){
		// Resetting here drops the previous pass's best match before the base class visits the
		// elements.
		this.selectedElement = new SelectedElement();
		super.select(graphicElements);
	}

	/* (non-Javadoc)
	 * @see ch.ntb.fenravia.explore.ui.map.visitor.AbstractGraphicElementVisitor#VisitPoint(ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic)
	 */
	@Override
	public void VisitPoint(MapPointGraphic visitEl) throws Exception {
		float clickX = event.getX();
		float clickY = event.getY();
		
		float pointX = visitEl.getVisualX(); 
		float pointY = visitEl.getVisualY(); 
		
		// Euclidean distance in pixels: a click at (10,10) and a point at (13,14) give sqrt(9+16)
		// = 5.
		double distance = Math.sqrt(Math.pow(clickX-pointX,2)+Math.pow(clickY-pointY,2));
		
		// Strict comparison keeps the first visited element when distances are equal.
		if (distance < selectedElement.getDistanceToElement()){
			selectedElement = new SelectedElement(visitEl, distance);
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
		// Returns null when no point was visited in the last pass.
		return selectedElement.getGraphicElement();
	}
	
	
	/**
	 * Best candidate so far; the no-argument form has no element and maximal distance, so the
	 * first visited point always replaces it.
	 */
	public class SelectedElement{
		public SelectedElement(){}
		public SelectedElement(GraphicElement<?> hitElement, double distanceToElement){
			this.graphicElement = hitElement;
			this.distanceToElement = distanceToElement;
		}
		
		public GraphicElement<?> graphicElement;
		public double distanceToElement = Double.MAX_VALUE;
		
		/**
		 * @return the graphicElement
		 */
		public GraphicElement<?> getGraphicElement() {
			return graphicElement;
		}
		/**
		 * @return the distanceToElement
		 */
		public double getDistanceToElement() {
			return distanceToElement;
		}
		/**
		 * @param graphicElement the graphicElement to set
		 */
		public void setGraphicElement(GraphicElement<?> graphicElement) {
			this.graphicElement = graphicElement;
		}
		/**
		 * @param distanceToElement the distanceToElement to set
		 */
		public void setDistanceToElement(double distanceToElement) {
			this.distanceToElement = distanceToElement;
		}
		

	}

}
