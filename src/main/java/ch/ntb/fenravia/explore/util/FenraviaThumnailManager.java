/*
 * Creates and caches small JPEG thumbnails of images. Source images are decoded through
 * FenraviaBitmapManager with sampling toward 100x100 pixels. getThumbnail and
 * createThumbnail(File, String) then crop a top-left square of at most 100 pixels and store it in
 * the app's files directory, while createPoiThumbnails walks the current customer's points of
 * interest, writes missing thumbnails to each point's own thumbnail path, and then posts
 * thumnailsCreatedEvent.
 */
package ch.ntb.fenravia.explore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FenraviaThumnailManager
{
	// a single "global" instance of this manager
	private static FenraviaThumnailManager _instance = null;

	/**
	 * Posted once per createPoiThumbnails run, after all points have been handled, even when no
	 * thumbnail was made.
	 */
	public static final String thumnailsCreatedEvent = "thumnailsCreatedEvent";

	public static synchronized FenraviaThumnailManager instance()
	{
		if (_instance == null)
		{
			_instance = new FenraviaThumnailManager();
		}

		return _instance;
	}
	
	private FenraviaThumnailManager()
	{
	}

	/**
	 * Stores the sampled image without cropping, unlike getThumbnail; a source that cannot be
	 * decoded is only logged.
	 */
	public void createThumbnail(File thumbFile, File org, int reqWidth, int reqHeight) {
		
		Bitmap thumb = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(org.getAbsolutePath(), reqWidth, reqHeight);
		if(thumb==null){
			FenraviaLog.e("No Bitmap: %s, can' create Thumb", org.getAbsolutePath());
		}else{
			saveBitmapToFile(thumbFile, thumb);
		}
	}
	
	public void saveBitmapToFile(File thumbFile, Bitmap thumb) {
		// An existing file is removed before the new JPEG is written at quality 100.
		if(thumbFile.exists()){
			thumbFile.delete();
		}
		
        try {
			FileOutputStream out = new FileOutputStream(thumbFile);
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
	        out.close();
		} catch (Exception e) {
			FenraviaLog.e(e, "");
		}
	}

	
	public Bitmap getThumbnail(String thumbName, String path) {
        
		Bitmap thumb = null;
        File thumbFile = new File(AppContext.instance().getAndroidContext().getFilesDir(), thumbName);
        
        // An existing thumbnail is returned as is, so a thumbnail is built once per name and path
        // is read only when no file exists yet.
        if(thumbFile.exists()){
			thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        }else{
			thumb = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(path, 100, 100);
        	if(thumb != null) {
    			thumb = createBitmap(thumb);
    			saveBitmapToFile(thumbFile, thumb);
        	}
		}
        return thumb;
	}
	
	public void createThumbnail(File photoFile, String thumbName) {
		
		File thumbFile = new File(AppContext.instance().getAndroidContext().getFilesDir(), thumbName);
		
		Bitmap thumb = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(photoFile.getAbsolutePath(), 100, 100);
		if(thumb == null) {
			return;
		}
		
		thumb = createBitmap(thumb);
		
    	saveBitmapToFile(thumbFile, thumb);
	}

	// crops a square of at most 100x100 pixels from the top left corner
	private Bitmap createBitmap(Bitmap thumb) {
		int size = (thumb.getWidth()<thumb.getHeight()? thumb.getWidth():thumb.getHeight());
		
		// Example: a 300x200 sampled image gives size 200, capped to 100, so the result is the
		// top-left 100x100 square.
		size = (size<100)? size:100;
		thumb = Bitmap.createBitmap(thumb, 0, 0, size, size);
		return thumb;
	}
	
	public void createPoiThumbnails(){
		FenraviaLog.i("createPoiThumNails", "");
		long startTime = System.currentTimeMillis();

		Iterable<PointOfInterest> pointsOfInterest = AppContext.instance().getCurrentCustomer().getModel().getPointsOfInterest();
		for (PointOfInterest pointOfInterest : pointsOfInterest)
		{
			// Only points with a thumbnail path whose file does not exist yet and whose source
			// image does exist are processed.
			if(pointOfInterest.getImageThumbNailPath()!= null){
				File thumb = new File(pointOfInterest.getImageThumbNailPath());
				if(!thumb.exists()){
					File org = new File(pointOfInterest.getImagePath());
					if(org.exists()){
						thumb.mkdirs();
						try {
							thumb.createNewFile();
						} catch (IOException e) {
							FenraviaLog.e(e, "", "");
						}
						
						FenraviaThumnailManager.instance().createThumbnail(thumb, org, 100, 100);
					}
				}
			}
		}
		
		long usedTime = System.currentTimeMillis() - startTime;
		
		// Notify about created Thumnails
		NotificationCenter.defaultCenter().postNotification(this, thumnailsCreatedEvent, null);
		
		FenraviaLog.i("time to create PoiThumbnails: %d ms", usedTime);
		
	}
}
