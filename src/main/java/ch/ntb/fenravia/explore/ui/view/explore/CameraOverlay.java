/*
 * Draws point-of-interest markers over the camera preview and turns taps on them into the current
 * point-of-interest selection. init loads a normal and a selected marker bitmap, both named by the
 * configuration, and caches their sizes. adaptPois supplies the VisualPoint array that both onDraw
 * and onTouch read. onDraw builds a transform for each drawn point and stores it back on that
 * point, and onTouch inverts that stored transform to test a tap, so hit testing follows whatever
 * was last drawn.
 */
package ch.ntb.fenravia.explore.ui.view.explore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

public class CameraOverlay extends View implements View.OnTouchListener{
	
	private Paint paint;
	
	/**
	 * Set only by adaptPois; while it is null, onDraw draws nothing and onTouch ignores every
	 * event.
	 */
	private VisualPoint[] visualPoints;
	
	private Bitmap bitmapResourcePOI;
	private Bitmap bitmapResourcePOISelected;
	/**
	 * Sizes are cached in init so onDraw and onTouch need not query the bitmaps per point; the
	 * normal size also bounds the tap hit box.
	 */
	private int bitmapWithNormal;
	private int bitmapHeightNormal;
	private int bitmapWithSelected;
	private int bitmapHeightSelected;
	
	public CameraOverlay(Context context) {
		super(context);
		this.paint = new Paint();
		init();
	}
	
	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.paint = new Paint();
		init();
	}
	
	public CameraOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint();
		init();	
	}
	
	/**
	 * Needs the configuration and bitmap manager in AppContext to be ready, since both bitmaps are
	 * dereferenced at once; the view then handles its own touches.
	 */
	private void init(){
		IFenraviaConfiguration config = AppContext.instance().getFenraviaConfiguration();
		String bitmapNameSelect = config.getBitmapNamePoiSelected();
		String bitmapNameUnselect = config.getBitmapNamePoiNotSelected();
	
		bitmapResourcePOI = FenraviaBitmapManager.instance().getBitmapR(bitmapNameUnselect);
		bitmapResourcePOISelected = FenraviaBitmapManager.instance().getBitmapR(bitmapNameSelect);
		
		bitmapWithNormal = bitmapResourcePOI.getWidth();
		bitmapHeightNormal = bitmapResourcePOI.getHeight();
		
		bitmapWithSelected = bitmapResourcePOISelected.getWidth();
		bitmapHeightSelected = bitmapResourcePOISelected.getHeight();
		
		this.setOnTouchListener(this);
	}
	
	/**
	 * Nothing is drawn until visualPoints has been set through adaptPois.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (visualPoints == null)
			return;

		IFenraviaConfiguration config = AppContext.instance().getFenraviaConfiguration();		

		int counter = 0;
		int nofBitmaps = 0;

		// Rotation independend of Yaw !!
		float fiCamera_deg = 0.0f;
		// In explore mode each marker is rotated by the device roll in degrees; in any other mode
		// the angle stays 0 and markers are drawn unrotated.
		if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE)
			fiCamera_deg = AppContext.instance().getSensorEventListener().getRoll_deg();

		// counting all PoIs
		for (VisualPoint visualPoint : visualPoints) {
			counter++;

			if (visualPoint.doDraw()) {
				nofBitmaps++;
				if (visualPoint.isActivePoiButton()) {
					// The steps are applied in order: shift so the anchor given by the configured
					// X/Y fractions lies at the origin, rotate and scale about that anchor, then
					// move the anchor to the point's screen position. For a 40x60 bitmap with
					// fractions 0.5 and 1.0 the shift is (-20, -60), so the bottom centre of the
					// marker lands on the position.
					Matrix drawPoiMatrix = visualPoint.getDrawPoiSelectedMatrix();
					drawPoiMatrix.reset();
					drawPoiMatrix
							.postTranslate(-bitmapWithSelected
									* config.getOffsetPoiXProcentalFromLeftUpperCorner(),
									-bitmapHeightSelected
											* config.getOffsetPoiYProcentalFromLeftUpperCorner());
					drawPoiMatrix.postRotate(fiCamera_deg, 0, 0);
					drawPoiMatrix.postScale(visualPoint.getScalePoiSelectedBitmap(),
							visualPoint.getScalePoiSelectedBitmap(), 0, 0);
					drawPoiMatrix.postTranslate(visualPoint.getPositionPointX(),
							visualPoint.getPositionPointY());
					canvas.drawBitmap(bitmapResourcePOISelected, drawPoiMatrix, paint);
					// Storing the matrix back is what lets onTouch map taps into this marker's
					// bitmap space.
					visualPoint.setDrawPoiSelectedMatrix(drawPoiMatrix);
				} else {
					Matrix drawPoiMatrix = visualPoint.getDrawPoiMatrix();
					drawPoiMatrix.reset();
					drawPoiMatrix.postTranslate(-bitmapWithNormal
							* config.getOffsetPoiXProcentalFromLeftUpperCorner(),
							-bitmapHeightNormal
									* config.getOffsetPoiYProcentalFromLeftUpperCorner());
					drawPoiMatrix.postRotate(fiCamera_deg, 0, 0);
					drawPoiMatrix.postScale(visualPoint.getScalePoiBitmap(),
							visualPoint.getScalePoiBitmap(), 0, 0);
					drawPoiMatrix.postTranslate(visualPoint.getPositionPointX(),
							visualPoint.getPositionPointY());
					canvas.drawBitmap(bitmapResourcePOI, drawPoiMatrix, paint);
					visualPoint.setDrawPoiMatrix(drawPoiMatrix);
				}
			}
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (visualPoints == null)
			return false;

		// Only single-finger presses are handled; moves, releases and multi-touch return false so
		// the event passes on.
		if (event.getAction() != MotionEvent.ACTION_DOWN || event.getPointerCount() != 1)
			return false;

		int xClick = (int) event.getRawX();
		int yClick = (int) event.getRawY();
		boolean result = false;
		FenraviaLog.i("click x: %d, y: %d", xClick, yClick);
		Matrix inverse = new Matrix();

		for (VisualPoint visualPoint : visualPoints) {
			// Selected markers are skipped, so a tap on the selected marker alone falls through to
			// the no-hit branch and clears the selection.
			if (!visualPoint.doDraw() || visualPoint.isActivePoiButton()) 
				continue;

			int minXClick = 0;
			int minYClick = 0;
			int maxXClick = bitmapWithNormal;
			int maxYClick = bitmapHeightNormal;
			float[] src = new float[] { xClick, yClick };

			inverse.reset();
			// A matrix that cannot be inverted, such as one with scale 0, skips only that point
			// rather than the whole tap.
			if (!visualPoint.getDrawPoiMatrix().invert(inverse)) {
				FenraviaLog.w("could not invert matix");
				continue;
			} else {
				// map the click into the bitmap coordinates of the poi
				inverse.mapPoints(src);
				// Bounds are strict and use the normal bitmap size, so a tap exactly on a marker
				// edge does not count; the first matching point in array order wins.
				if (minXClick < src[0] && src[0] < maxXClick && minYClick < src[1]
						&& src[1] < maxYClick) {
					// in poi
					result = true;
					AppContext.instance().setCurrentPointOfInterest(visualPoint.getPointOfIntrest());
					break;
				}
			}
		}

		// Any press that misses every marker clears the current point of interest.
		if (!result) // left poi
			AppContext.instance().setCurrentPointOfInterest(null);
		return result;
	}

	
	/**
	 * Only replaces the reference; the new array is used by the next draw and the next tap.
	 */
	public void adaptPois(VisualPoint[] updatedVisualPoints) {
		this.visualPoints = updatedVisualPoints;
	}
}
