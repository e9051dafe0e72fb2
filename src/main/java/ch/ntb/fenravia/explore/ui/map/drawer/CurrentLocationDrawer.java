/*
 * Draws the user's current location on the map canvas as a pulsing bitmap, or as a green ring when
 * no bitmap is available. incrementScale moves a shared scale factor back and forth between
 * configured bounds. VisitPoint draws the bitmap at that scale, anchored by an offset that scales
 * with it.
 */
package ch.ntb.fenravia.explore.ui.map.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;

public class CurrentLocationDrawer extends MapOverlayDrawer {

  static final float INCREMENT_STEP=0.025f;
  /**
   * scale and increment are static, so every instance shares one animation state.
   */
  static float scale=1f;
  static float increment=0.1f;
  /**
   * Anchor within the bitmap in pixels from its top-left corner, e.g. a 40 px width and a fraction
   * of 0.5 give 20.
   */
  protected int offsetX;
  protected int offsetY;
  private float scale_max;
  private float scale_min;
  
  public CurrentLocationDrawer(Canvas canvas) {
	super(canvas);
	IResourceProvider rsp=getResourceProvider();
    
	int bitmapWidth = rsp.getDimenR("poi_bitmap_width", rsp.dpToPx(10));
	int bitmapHeight = rsp.getDimenR("poi_bitmap_height", rsp.dpToPx(10));
	IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
	offsetX = Math.round(bitmapWidth * configuration.getOffsetMapLocationXProcentalFromLeftUpperCorner());
    offsetY = Math.round(bitmapHeight * configuration.getOffsetMapLocationYProcentalFromLeftUpperCorner());
    scale_max = configuration.getMapLocationScaleAnimationToValue();
	scale_min = configuration.getMapLocationScaleAnimationFromValue();
    
    
	paint.setAntiAlias(true);
	paint.setDither(true);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeJoin(Paint.Join.ROUND);
	paint.setStrokeWidth(rsp.dpToPx(5));
	
	return;
  }
  
  /**
   * The bound is checked before adding, so scale can pass a bound by one step: with a maximum of
   * 1.2 and the starting step of 0.1, it climbs to about 1.3 before each call subtracts 0.025.
   */
  public void incrementScale(){
	  if (scale > scale_max) {
		  increment = -INCREMENT_STEP;
	  } else if (scale < scale_min) {
		  increment = INCREMENT_STEP;
	  }
	  scale+=increment;
	  return;
  }
  
  
  @Override
  public void VisitPoint(MapPointGraphic visitEl) throws Exception {

	// Only the point whose model equals the current user location is drawn; other point graphics
	// are ignored.
	boolean isCur = visitEl.getGraphicModel().equals(AppContext.instance().getCurrentUserLocation());
	if (isCur) {
		
		if (MapPointPoiGraphic.getCurrentLocationBitmap() != null) {
			int visualX = (int) visitEl.getVisualX();
			int visualY = (int) visitEl.getVisualY();
			Bitmap currentLocation = MapPointPoiGraphic.getCurrentLocationBitmap();
			int currentLocationWidth = (int) (scale * currentLocation.getWidth());
			int currentLocationHeight = (int) (scale * currentLocation.getHeight());
			// A scaled copy is made on every visit, and the offsets are scaled by the same factor
			// so the anchor stays over the location, e.g. an offset of 20 at scale 1.5 becomes 30.
			Bitmap newCurrentLocation = Bitmap.createScaledBitmap(currentLocation, currentLocationWidth, currentLocationHeight, false);
            int newOffsetX = (int)(offsetX * scale);
            int newOffsetY = (int)(offsetY * scale);
			canvas.drawBitmap(newCurrentLocation, visualX - newOffsetX, visualY - newOffsetY, paint);

		} else {
			IResourceProvider rsp=getResourceProvider();
			paint.setColor(Color.GREEN);
		
			canvas.drawCircle(visitEl.getVisualX(), visitEl.getVisualY(),rsp.dpToPx(15), paint);
		}
		
	}
	return;
  }
  
}
