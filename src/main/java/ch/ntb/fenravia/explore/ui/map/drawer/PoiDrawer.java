/*
 * Paints plain points as filled circles and points of interest as one of three bitmaps, chosen by
 * whether the point is the current point of interest, the selected route source, or neither. When
 * the selected-point bitmap is missing, points of interest fall back to a circle. Bitmaps are
 * placed by subtracting the configured dimension times a configured fraction from the visual
 * position.
 */
package ch.ntb.fenravia.explore.ui.map.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;

public class PoiDrawer extends MapOverlayDrawer {

  protected float circleSize;
  protected float scaleFactor;
  protected float scaledCircleSize;
  protected float maxCircleSize;
  /**
   * Captured once at construction, so a drawer keeps marking the point of interest that was
   * current when it was created.
   */
  protected PointOfInterest currentPoint;
  protected int standardColor;
  protected int bitmapWidth;
  protected int bitmapHeight;
  
  
  public PoiDrawer(Canvas canvas) {
	super(canvas);
	IResourceProvider rsp=getResourceProvider();  
	circleSize=rsp.dpToPx(5);
	maxCircleSize=rsp.dpToPx(10);
	scaleFactor=1;
	scaledCircleSize=circleSize;
	currentPoint = AppContext.instance().getCurrentPointOfInterest();
	standardColor=Color.argb(255, 255, 0, 255);
	paint.setStyle(Paint.Style.FILL);
	
	bitmapWidth = rsp.getDimenR("poi_bitmap_width", rsp.dpToPx(10));
	bitmapHeight = rsp.getDimenR("poi_bitmap_height", rsp.dpToPx(10));
	return;
  }

  /**
   * The circle radius grows with scaleFactor but is capped, e.g. 5 dp at a factor of 3 gives 15
   * dp, which is cut to the 10 dp maximum.
   */
  public PoiDrawer(Canvas canvas, float scaleFactor) {
	  this(canvas);

	  this.scaleFactor = scaleFactor;
	  scaledCircleSize = circleSize * scaleFactor;
	  scaledCircleSize =  scaledCircleSize > maxCircleSize ? maxCircleSize : scaledCircleSize;
  }
  
  @Override
  public void VisitPoint(MapPointGraphic visitEl) throws Exception {
	paint.setColor(standardColor);
	canvas.drawCircle(visitEl.getVisualX(), visitEl.getVisualY(), scaledCircleSize, paint);
	return;
  }

  
  @Override
  public void VisitPointPoi(MapPointPoiGraphic visitEl) throws Exception {
	  // Whether the selected-point bitmap is present decides between bitmap and circle drawing for
	  // every point of interest.
	  if(MapPointPoiGraphic.getSelectedPoiBitmap() != null) {
		  MapPointPoi poiPoint = (MapPointPoi) visitEl.getGraphicModel();
		  if(poiPoint != null) {
			  PointOfInterest sourcePoi = AppContext.instance().getSelectedRouteSource();
			  int visualX = (int) visitEl.getVisualX();
			  int visualY = (int) visitEl.getVisualY();
			  // The current point is matched with equals, while the route source below is compared
			  // by reference.
			  if(poiPoint.getPoi().equals(currentPoint)) {
				  Bitmap bitmap = MapPointPoiGraphic.getSelectedPoiBitmap();
				  float xFactor = getFenraviaConfiguration().getBitmapMapPoiSelectedOffsetX();
				  float yFactor = getFenraviaConfiguration().getBitmapMapPoiSelectedOffsetY();
				  // Offsets use the configured bitmap dimensions, not the bitmap's own size, e.g.
				  // a width of 40 px and a factor of 0.5 shift the left edge 20 px to the left.
				  canvas.drawBitmap(bitmap,
						  visualX - (bitmapWidth * xFactor),
						  visualY - (bitmapHeight  * yFactor),
						  paint);
			  }
			  else {
				  Bitmap bitmap;
				  float xFactor, yFactor;
				  if(sourcePoi == poiPoint.getPoi()) {
					  bitmap = MapPointPoiGraphic.getCurrentLocationBitmap();
					  xFactor = getFenraviaConfiguration().getOffsetMapLocationXProcentalFromLeftUpperCorner();
					  yFactor = getFenraviaConfiguration().getOffsetMapLocationYProcentalFromLeftUpperCorner();
					  canvas.drawBitmap(bitmap,
							  visualX - (bitmapWidth  * xFactor),
							  visualY - (bitmapHeight  * yFactor),
							  paint);
				  } else {
					  bitmap = MapPointPoiGraphic.getPoiBitmap();
					  xFactor = getFenraviaConfiguration().getBitmapMapPoiOffsetX();
					  yFactor = getFenraviaConfiguration().getBitmapMapPoiOffsetY();
					  canvas.drawBitmap(bitmap,
							  visualX - (bitmapWidth  * xFactor),
							  visualY - (bitmapHeight  * yFactor),
							  paint);
				  }
			  }
		  }
	  }
	  else {
		  paint.setColor(standardColor);
		  canvas.drawCircle(visitEl.getVisualX(), visitEl.getVisualY(), scaledCircleSize, paint);
	  }
	  return;
  }


}
