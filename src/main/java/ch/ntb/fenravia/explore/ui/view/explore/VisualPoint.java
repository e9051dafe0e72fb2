/*
 * Holds the drawing state of one point of interest in the explore view: its screen position, an
 * Android Matrix and a scale factor for the normal icon, another pair for the selected icon, and
 * three flags that doDraw combines. A point is drawn only when it is visible, in the active theme
 * and in the camera sector at the same time, so any one false flag hides it. Each instance gets
 * its own pair of matrices in the constructor, so callers can change them in place through the
 * getters without touching other points.
 */
package ch.ntb.fenravia.explore.ui.view.explore;

import android.graphics.Matrix;

import ch.ntb.fenravia.base.model.PointOfInterest;

public class VisualPoint
{
	/**
	 * Both coordinates start at -1 and keep that value until the setters are called; the class
	 * never checks them itself.
	 */
	private int positionPointX = -1;
	private int positionPointY = -1;

	// the visible flag
	private boolean isVisible;
	
	// if this point is in the field of view sector
	private boolean isInCameraSector;
	
	// if the point is visible by the theme
	private boolean isInActiveTheme;

	private PointOfInterest pointOfIntrest;
	
	/**
	 * Transform used when drawing the normal icon; the selected icon has its own matrix below.
	 */
	private Matrix drawPoiMatrix;
	
	private Matrix drawPoiSelectedMatrix;
	
	private float scalePoiBitmap;
	
	private float scalePoiSelectedBitmap;
	
	/**
	 * Not part of doDraw; it only stores a flag for callers.
	 */
	private boolean isActivePoiButton;

	public VisualPoint(PointOfInterest pointOfIntrest)
	{
		this.pointOfIntrest = pointOfIntrest;
		
		// A new Matrix per point means the getters return this point's own transform, which
		// callers may modify directly.
		setDrawPoiMatrix(new Matrix());
		setDrawPoiSelectedMatrix(new Matrix()); 
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean isViesible)
	{
		this.isVisible = isViesible;
	}
	
	public void setIsInCameraSector(boolean isInCameraSector)
	{
		this.isInCameraSector = isInCameraSector;
	}
	
	public boolean isInCameraSector()
	{
		return isInCameraSector;
	}

	public int getPositionPointX()
	{
		return positionPointX;
	}

	public void setPositionPointX(int positionPointX)
	{
		this.positionPointX = positionPointX;
	}

	public int getPositionPointY()
	{
		return positionPointY;
	}

	public void setPositionPointY(int positionPointY)
	{
		this.positionPointY = positionPointY;
	}

	public PointOfInterest getPointOfIntrest()
	{
		return pointOfIntrest;
	}

	public void setPointOfIntrest(PointOfInterest pointOfIntrest)
	{
		this.pointOfIntrest = pointOfIntrest;
	}

	public float getScalePoiBitmap()
	{
		return scalePoiBitmap;
	}

	public void setScalePoiBitmap(float scalePoiBitmap)
	{
		this.scalePoiBitmap = scalePoiBitmap;
	}

	public float getScalePoiSelectedBitmap()
	{
		return scalePoiSelectedBitmap;
	}

	public void setScalePoiSelectedBitmap(float scalePoiSelectedBitmap)
	{
		this.scalePoiSelectedBitmap = scalePoiSelectedBitmap;
	}

	public Matrix getDrawPoiMatrix()
	{
		return drawPoiMatrix;
	}

	public void setDrawPoiMatrix(Matrix drawPoiMatrix)
	{
		this.drawPoiMatrix = drawPoiMatrix;
	}

	public Matrix getDrawPoiSelectedMatrix()
	{
		return drawPoiSelectedMatrix;
	}

	public void setDrawPoiSelectedMatrix(Matrix drawPoiSelectedMatrix)
	{
		this.drawPoiSelectedMatrix = drawPoiSelectedMatrix;
	}

	public void setIsActivePoiButton(boolean isActivePoiButton)
	{
		this.isActivePoiButton = isActivePoiButton;
	}
	
	public boolean isActivePoiButton()
	{
		return isActivePoiButton;
	}
	
	public void setIsInActiveTheme (boolean isInActiveTheme)
	{
		this.isInActiveTheme = isInActiveTheme;
	}
	
	public boolean isInActiveTheme ()
	{
		return isInActiveTheme;
	}

	public boolean doDraw()
	{
		// The flags start false, so a new point is not drawn until each of the three has been set
		// to true.
		return (isVisible() && isInActiveTheme() && isInCameraSector());
	}
}
