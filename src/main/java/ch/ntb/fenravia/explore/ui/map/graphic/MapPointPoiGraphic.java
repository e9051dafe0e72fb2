/*
 * Point graphic for a point of interest, sharing three class-wide marker bitmaps (plain POI,
 * selected POI, current location) among all instances. The bitmaps are loaded lazily by
 * initBitmaps, which the constructor and every static getter call first, so a getter can be used
 * before any instance exists. Visiting dispatches to the visitor's POI handler, and isPoi reports
 * true.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import android.graphics.Bitmap;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

public class MapPointPoiGraphic extends MapPointGraphic {
	
	private static Bitmap poiBitmap;
	private static Bitmap selectedPoiBitmap;
	private static Bitmap currentLocationBitmap;
	
	private static boolean bitmapInitDone = false;
	
	
	public MapPointPoiGraphic(){

		initBitmaps();
	}
	
	private static void initBitmaps()
	{
		if(!bitmapInitDone)
		{
			// The flag is raised before loading, so loading runs at most once even when it throws;
			// later calls return whatever the first attempt stored.
			bitmapInitDone = true;
			
			IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
			IResourceProvider rsp;
			
			try {
				rsp = AppContext.instance().getResourceProvider();
				
				// Both sizes come from named dimension resources, falling back to 10 dp converted
				// to pixels.
				int bitmapWidth = rsp.getDimenR("poi_bitmap_width", rsp.dpToPx(10));
				int bitmapHeight = rsp.getDimenR("poi_bitmap_height", rsp.dpToPx(10));
				
				Bitmap unscaledPoiBitmap = FenraviaBitmapManager.instance().getBitmapR(configuration.getBitmapNameMapPoi());
				Bitmap unscaledselectedPoiBitmap = FenraviaBitmapManager.instance().getBitmapR(configuration.getBitmapNameMapPoiSelected());
				Bitmap unscaledCurrentLocationBitmap = FenraviaBitmapManager.instance().getBitmapR(configuration.getBitmapNameMapLocation());
				
				// Each image is scaled to the same width and height; false turns off bilinear
				// filtering during scaling.
				currentLocationBitmap =	Bitmap.createScaledBitmap(unscaledCurrentLocationBitmap, bitmapWidth, bitmapHeight, false);
				poiBitmap = 			Bitmap.createScaledBitmap(unscaledPoiBitmap, bitmapWidth, bitmapHeight, false);
				selectedPoiBitmap = 	Bitmap.createScaledBitmap(unscaledselectedPoiBitmap, bitmapWidth, bitmapHeight, false);
				
			} catch (Exception e) {
				// On failure the plain and selected POI bitmaps are cleared, so their getters
				// return null.
				poiBitmap = null;
				selectedPoiBitmap = null;
				
				FenraviaLog.e(e, "");
			}
		}
	}
	
	public static Bitmap getPoiBitmap()
	{
		initBitmaps();
		return poiBitmap;
	}
	
	public static Bitmap getSelectedPoiBitmap()
	{
		initBitmaps();
		return selectedPoiBitmap;
	}
	
	public static Bitmap getCurrentLocationBitmap()
	{
		initBitmaps();
		return currentLocationBitmap;
	}

	@Override
	public void accept(IGraphicElementVisitor visitor) throws Exception {
		
		visitor.VisitPointPoi(this);
	}
	
	@Override
	public boolean isPoi()
	{
		return true;
	}
	

}
