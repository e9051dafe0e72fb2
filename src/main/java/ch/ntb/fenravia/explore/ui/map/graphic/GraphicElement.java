/*
 * Base for drawable map elements: each wraps a model object of type T, recomputes its screen
 * position from a view matrix in update, and hands itself to a visitor through accept so the
 * visitor can pick a handler by element type.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import android.graphics.Matrix;

import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;

public abstract class GraphicElement<T> {

	private T graphicModel;
	
	/**
	 * @return the graphicModel
	 */
	public T getGraphicModel() {
		return graphicModel;
	}

	/**
	 * @param graphicModel the graphicModel to set
	 */
	public void setGraphicModel(T graphicModel) {
		this.graphicModel = graphicModel;
	}


	public abstract void update(Matrix viewMatrix);
	
	public abstract void update(T modelElement, Matrix viewMatrix);
	
	
	
	public abstract void accept(IGraphicElementVisitor visitor) throws Exception;
	
	
}
