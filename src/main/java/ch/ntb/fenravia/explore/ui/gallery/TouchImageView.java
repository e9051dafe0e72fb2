package ch.ntb.fenravia.explore.ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for one gallery photo. The image is fitted into the view and can be zoomed with two
 * fingers between the fitted size and setMaxZoom times it; a zoomed image can be moved with one
 * finger. While zoomed, the parent (the gallery pager) does not take the touches, so moving the
 * image does not swipe to the next photo.
 */
public class TouchImageView extends ImageView 
{
	private Matrix matrix;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Last pointer position; ACTION_MOVE moves the image by the difference from it.
	 */
	private PointF last = new PointF();

	private float minZoom = 1f;
	/**
	 * Default limit of 3 times the fitted size until setMaxZoom changes it.
	 */
	private float maxZoom = 3f;
	/**
	 * Current zoom relative to the fitted image, between minZoom and maxZoom.
	 */
	private float zoom = 1f;

	private int viewWidth;
	private int viewHeight;
	private float fittedImageWidth;
	private float fittedImageHeight;

	public TouchImageView(Context context) 
	{
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context) 
	{
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setScaleType(ScaleType.MATRIX);
	}

	public void setMaxZoom(float maxZoom) 
	{
		// Not checked against minZoom or the current zoom; it applies from the next scale step on.
		this.maxZoom = maxZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) 
	{
		super.setImageDrawable(drawable);
		// ImageView's constructor may set a drawable before init has run.
		if (matrix != null) 
		{
			fitImageToView();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImageToView();
	}

	/**
	 * Scales the image to fit the view, centred, and resets the zoom.
	 */
	private void fitImageToView() 
	{
		viewWidth = getWidth();
		viewHeight = getHeight();
		Drawable drawable = getDrawable();
		if (drawable == null || viewWidth == 0 || viewHeight == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) 
		{
			return;
		}

		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		// Example: a 2000x1000 image in a 1000x800 view gives min(0.5, 0.8) = 0.5. The fitted
		// image is then 1000x500, offset 150 px from the top.
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

		fittedImageWidth = scale * imageWidth;
		fittedImageHeight = scale * imageHeight;
		// Fitting discards any zoom and pan, so a new drawable or a size change starts unzoomed.
		zoom = minZoom;

		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fittedImageWidth) / 2f, (viewHeight - fittedImageHeight) / 2f);
		setImageMatrix(matrix);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Fed every event first, so isInProgress is current for the move check below.
		scaleDetector.onTouchEvent(event);

		PointF current = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
				last.set(current);
				break;
			case MotionEvent.ACTION_MOVE:
				// A moved image only makes sense when it is larger than the fitted one.
				if (!scaleDetector.isInProgress() && zoom > minZoom) 
				{
					matrix.postTranslate(current.x - last.x, current.y - last.y);
					fixTranslation();
				}
				last.set(current);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The remaining finger continues from where it is, not from the lifted one.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				last.set(event.getX(remaining), event.getY(remaining));
				break;
		}

		if (getParent() != null) 
		{
			// Set on every event, so at the fitted size the pager may intercept and swipe again.
			getParent().requestDisallowInterceptTouchEvent(zoom > minZoom);
		}

		setImageMatrix(matrix);
		// Always true, so this view keeps receiving the whole gesture, including MOVE and UP.
		return true;
	}

	/**
	 * Keeps the image edges at the view edges: an image smaller than the view in one direction is
	 * centred in it, a larger one cannot be moved past its border.
	 */
	private void fixTranslation() 
	{
		float[] values = new float[9];
		matrix.getValues(values);

		// The content size is the fitted size times zoom, which matches the matrix scale because
		// zoom tracks every postScale.
		values[Matrix.MTRANS_X] = fixTranslation(values[Matrix.MTRANS_X], viewWidth, fittedImageWidth * zoom);
		values[Matrix.MTRANS_Y] = fixTranslation(values[Matrix.MTRANS_Y], viewHeight, fittedImageHeight * zoom);

		matrix.setValues(values);
	}

	private float fixTranslation(float translation, float viewSize, float contentSize) 
	{
		float result;
		if (contentSize <= viewSize) 
		{
			result = (viewSize - contentSize) / 2f;
		} 
		else 
		{
			// Example: with a view of 1000 and content of 1500, the translation is kept between
			// -500 and 0, so no empty gap shows at either edge.
			result = Math.max(viewSize - contentSize, Math.min(0f, translation));
		}
		return result;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// Clamped first, then only the real step is applied. For example, at zoom 2.8 with a
			// maximum of 3 and a factor of 1.2, newZoom is 3 and the matrix scales by 3/2.8 ≈
			// 1.07.
			float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
			float factor = newZoom / zoom;
			zoom = newZoom;

			// Scaling about the focus point keeps the spot between the fingers in place, before
			// fixTranslation pulls the edges back.
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTranslation();
			setImageMatrix(matrix);
			return true;
		}
	}
}
