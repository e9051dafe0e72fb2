/*
 * Screen-space view of one map point: update stores the model point and projects its map
 * coordinates through the view matrix into visualX and visualY, which the selectors read through
 * the getters, while accept routes it to the visitor's point handler.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import android.graphics.Matrix;

import ch.ntb.fenravia.base.model.map.AbstractMapPoint;
import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;

public class MapPointGraphic extends GraphicElement<AbstractMapPoint> {

	private float visualX; //inside current viewMatrix
	private float visualY;
	
	
	@Override
	public void update(Matrix viewMatrix) {
		// Re-projects the already stored model with the given matrix.
		update(this.getGraphicModel(), viewMatrix);		
	}
	
	@Override
	public void update(AbstractMapPoint modelElement, Matrix viewMatrix) {
		
		this.setGraphicModel(modelElement);
		
		
		// With a null model the visual coordinates keep their previous values.
		if(getGraphicModel() != null)
		{
			AbstractMapPoint mapPoint = getGraphicModel();
			
			// calculate graphic points with matrix
			float[] calculatedPoints = {mapPoint.getMapX(),mapPoint.getMapY()};
			// mapPoints transforms the x,y pair in place, so the array holds screen coordinates
			// afterward; for example a matrix scaling by 2 turns (5,7) into (10,14).
			viewMatrix.mapPoints(calculatedPoints);				
			setVisualX(calculatedPoints[0]);
			setVisualY(calculatedPoints[1]);
		}

	}

	@Override
	public void accept(IGraphicElementVisitor visitor) throws Exception {
		visitor.VisitPoint(this);
		
	}

	/**
	 * @return the visualX
	 */
	public float getVisualX() {
		return visualX;
	}

	/**
	 * @param visualX the visualX to set
	 */
	protected void setVisualX(float visualX) {
		this.visualX = visualX;
	}

	/**
	 * @return the visualY
	 */
	public float getVisualY() {
		return visualY;
	}

	/**
	 * @param visualY the visualY to set
	 */
	protected void setVisualY(float visualY) {
		this.visualY = visualY;
	}
	
	public boolean isPoi()
	{
		return false;
	}
	

}
