/*
 * Loads Android bitmaps from files, drawable resources and raw resource streams, scaling or
 * sampling them to a requested size or to the screen. Most file and resource decoders work in two
 * passes: one with inJustDecodeBounds to read only the size, then calculateInSampleSize to pick a
 * sample factor, then the real decode. loadBitmap wraps one of these decoders in a callback run by
 * an AsyncTask, and the result is set on the ImageView only if that view can still be reached.
 * Resources and the screen size come from the AppContext singleton, and the manager itself is a
 * lazily created singleton.
 */
package ch.ntb.fenravia.explore.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FenraviaBitmapManager
{
	private interface IPictureLoaderCallback
	{
		public Bitmap buildBitmap();
	}
	
	/**
	 * Upper bound in pixels for each side of a sampled image; calculateInSampleSize keeps doubling
	 * its factor until both sides fit under it.
	 */
	private int maxWidthHeightBitmap = 4095;

	// a single "global" instance of this manager
	private static FenraviaBitmapManager _instance = null;

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized FenraviaBitmapManager instance()
	{
		if (_instance == null)
		{
			_instance = new FenraviaBitmapManager();
		}

		return _instance;
	}

	
	private FenraviaBitmapManager()
	{

	}

	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();
	}
	
	/**
	 * Decodes the file at the given path, sampled down towards the requested size
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return the decoded bitmap or null
	 */

	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        // Stays null when a requested side is zero or negative, or when BitmapFactory cannot
        // decode the file.
        Bitmap bm = null;
        if(reqWidth>0 && reqHeight>0)
        {	
        	// First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        // This pass decodes no pixels; it only fills outWidth and outHeight for the sample
	        // size calculation.
	        BitmapFactory.decodeFile(path, options);
	        
	        // Calculate inSampleSize
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        bm = BitmapFactory.decodeFile(path, options);
        }
        else
        {
    		FenraviaLog.w("reqWidth<=0||reqHeight<=0", "");
        }
        
        return bm;
	}

	public Bitmap decodeSampledBitmapFromName(String name, int reqWidth, int reqHeight)
	{
		// Loads the whole drawable by name, then stretches it to exactly reqWidth x reqHeight
		// without keeping the aspect ratio; a missing drawable gives null.
		Bitmap bm = FenraviaBitmapManager.instance().getBitmapR(name);
		
		if(bm != null)
		{
			bm = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, false);
		}
		
		return bm;
	}
	
	/**
	 * The factor stays 1 unless the image is larger than the request on some side; then it is the
	 * rounded ratio of the image's shorter side to the matching requested side. Example: a
	 * 4000x3000 image requested at 800x600 is wider than high, so 3000/600 gives 5, and since
	 * 4000/5 = 800 and 3000/5 = 600 both fit under the bound, 5 is returned.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    // Rounding can give 0 when the image is less than half the requested size; it is raised
	    // to 1 so the loop still runs without dividing by zero.
	    inSampleSize = Math.max(inSampleSize, 1);
	    if(inSampleSize != 0)
	    {
		    // Example: an 8192x8192 image at factor 1 gives 8192, above 4095, so the factor
		    // becomes 2; 4096 is still above, so 4, where 2048 fits.
		    while (((width / inSampleSize) > maxWidthHeightBitmap) || ((height / inSampleSize) > maxWidthHeightBitmap)) {
		    	inSampleSize *= 2;
		    }
	    }
	    return inSampleSize;
	}
	
	/**
	 * Same two-pass decode as decodeSampledBitmapFromUri, applied to a drawable resource id.
	 */
	public Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    //TODO: auf wenig speicher prüfen und eine exception werfen
	    BitmapFactory.decodeResource(res, resId, options);
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    //TODO: auf wenig speicher prüfen und eine exception werfen
	    return BitmapFactory.decodeResource(res, resId, options);
	  }

	public Bitmap getBitmapR(String imagePath)
	{
		Bitmap bitmap;
		// UI Config
    	InputStream configFileInputStream =  getBitmapInputStrem(imagePath);
    	
    	// The stream is decoded at full size, without sampling.
    	if(configFileInputStream != null){
    		bitmap = BitmapFactory.decodeStream(configFileInputStream);
    	}
    	else{
    		FenraviaLog.e("%s%s","no bitmap found called ", imagePath);
    		bitmap = null;
    	}

		return bitmap;
	}

	public InputStream getBitmapInputStrem(String imagePath)
	{
		InputStream stream;
		Context androidContext = AppContext.instance().getAndroidContext();
		// The argument is looked up as a drawable resource name in the app's package, not as a
		// file path; getIdentifier returns 0 when no such drawable exists, so only a positive id
		// is opened.
		int configFileId = androidContext.getResources().getIdentifier(imagePath, "drawable", androidContext.getPackageName());
    	if(configFileId > 0){
    		stream = androidContext.getResources().openRawResource(configFileId);
    	}
    	else{
    		FenraviaLog.e("%s%s","no bitmap found called ", imagePath);
    		stream = null;
    	}

		return stream;
	}
	
	/**
	 * Reads only the bounds of a named drawable and returns null when no drawable has that name.
	 */
	public BitmapFactory.Options getBitmapOptionsR(String bitmapName)
	{
		BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inJustDecodeBounds = true;
		InputStream configFileInputStream =  getBitmapInputStrem(bitmapName);
    	if(configFileInputStream != null){
    		BitmapFactory.decodeStream(configFileInputStream, null, options);
    	}else{
    		FenraviaLog.e("%s%s","no bitmap found called ", bitmapName);
    		options = null;
    	}
    	
		return options;
	}
	
	public BitmapFactory.Options getBitmapOptions(String bitmapPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inJustDecodeBounds = true;
		// Unlike getBitmapOptionsR this always returns the options object, so the caller has to
		// check outWidth and outHeight itself, as ScaleBitmapHeightToScreenWidth does.
		BitmapFactory.decodeFile(bitmapPath, options);

		return options;
	}
	
	/**
	 * Scales a file image so its width equals the longer screen side, keeping the aspect ratio.
	 * Example: a 4000x3000 photo on a 1920x1080 screen gives scale 0.48 and a 1920x1440 target;
	 * 1/0.48 is cut to 2, so a 2000x1500 bitmap is decoded and then scaled to 1920x1440.
	 */
	public Bitmap scaleBitmapToLargerScreenSide(String bitmapPath)
	{
		Bitmap resultBitmap = null;
		Bitmap sampledBitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options ();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bitmapPath, options);

		int srcBitmapWidth = options.outWidth;
		int srcBitmapHeight = options.outHeight;
		Point displaySize = AppContext.instance().getDisplaySize();
		int targetWidth = Math.max(displaySize.x, displaySize.y);
		float scale = (float) targetWidth / (float) srcBitmapWidth;
		int targetHeight = Math.round((float) srcBitmapHeight * scale); 
		int sampleSize = 1;

		// A non-positive target falls back to a full, unscaled decode of the file.
		if (targetWidth > 0 && targetHeight > 0)
		{
			options.inJustDecodeBounds = false;
			
			// Sampling is used only for shrinking; an image narrower than the target is decoded at
			// full size and enlarged by createScaledBitmap.
			if (scale > 0 && scale < 1.0f)
			{
				// The cast truncates, so the sampled width stays at or above the target width
				// before the final scale.
				sampleSize = (int)(1.0f / scale);
			}
			options.inSampleSize = sampleSize;
			sampledBitmap = BitmapFactory.decodeFile(bitmapPath, options);
			
			// scale along x and y to target size
			if(sampledBitmap != null)
			{
				resultBitmap = Bitmap.createScaledBitmap(sampledBitmap, targetWidth, targetHeight, false);
			}
		}
		else
		{
			resultBitmap = BitmapFactory.decodeFile(bitmapPath);
			
			FenraviaLog.w("targetWidth <= 0 || targetHeight <= 0, %s", resultBitmap);
		}

		FenraviaLog.d("sampleSize         : %s", sampleSize);
		FenraviaLog.d("originalBitmapSize : %s, %s", srcBitmapWidth, srcBitmapHeight);
		if(sampledBitmap != null)
		{
			FenraviaLog.d("decodedBitmapSize  : %s, %s", sampledBitmap.getWidth(), sampledBitmap.getHeight());
			// The intermediate bitmap is recycled only after it has been logged, and only when
			// createScaledBitmap returned a different bitmap, which is kept.
			if (sampledBitmap != resultBitmap)
			{
				sampledBitmap.recycle();
			}
		}
		if(resultBitmap != null)
		{
			FenraviaLog.d("resultBitmapSize   : %s, %s", resultBitmap.getWidth(), resultBitmap.getHeight());
		}
		FenraviaLog.d("displaySize        : %s, %s", displaySize.x, displaySize.y);

		return resultBitmap;
	}
	
	/**
	 * The decode runs off the UI thread in a BitmapWorkerTask; the callback captures the resource
	 * id and size, and the result reaches the view later in onPostExecute.
	 */
	public void loadBitmap(final int resId, ImageView imageView, final int width, final int height) {
		IPictureLoaderCallback pictureLoaderCallback = new IPictureLoaderCallback()
		{
			@Override
			public Bitmap buildBitmap()
			{
				return decodeSampledBitmapFromResource(AppContext.instance().getAndroidContext().getResources(), resId, width, height);
			}
		};
		
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, pictureLoaderCallback);
	    task.execute();
	}
	
	/**
	 * Same as the resource variant, but decodes a file path through decodeSampledBitmapFromUri, so
	 * a non-positive size leads to no image being set.
	 */
	public void loadBitmap(final String path, ImageView imageView, final int width, final int height) {
		
		IPictureLoaderCallback pictureLoaderCallback = new IPictureLoaderCallback()
		{
			@Override
			public Bitmap buildBitmap()
			{
				return decodeSampledBitmapFromUri(path, width, height);
			}
		};

		BitmapWorkerTask task = new BitmapWorkerTask(imageView, pictureLoaderCallback);
	    task.execute();
	}
	
	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> 
	{
		/**
		 * Held weakly, so the task does not keep the view from being garbage collected; if it was
		 * collected, the result is dropped.
		 */
		private final WeakReference<ImageView> imageViewReference;
		
		private int data = 0;
		private IPictureLoaderCallback pictureLoaderCallback;

		public BitmapWorkerTask(ImageView imageView, IPictureLoaderCallback pictureLoaderCallback)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.pictureLoaderCallback = pictureLoaderCallback;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			return pictureLoaderCallback != null ? pictureLoaderCallback.buildBitmap() : null;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// A null bitmap from a failed decode leaves the view's current image unchanged.
			if (imageViewReference != null && bitmap != null)
			{

				final ImageView imageView = imageViewReference.get();
				if (imageView != null)
				{
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * handle an android.lang.OutOfMemoryError exception, 
	 * show a toast message and close the current activity
	 * @param ex the Exception
	 */
	public static void handleOutOfMemory(OutOfMemoryError ex)
	{
		// The activity is read before posting, so the runnable finishes the activity that was
		// current when the error was handled; with no current activity, no toast is shown and only
		// the log entry is written.
		final AppContext instance = AppContext.instance();
		final Activity currentActivity = instance.getCurrentActivity();
		
		Runnable outOfMemoryExceptionRunnable = new Runnable() {
			@Override
			public void run() {
				String errorText = instance.getResourceProvider().getStringR("outOfMemoryExceptionText", "out of memory");
				Toast.makeText(instance.getAndroidContext(), errorText, Toast.LENGTH_SHORT).show();
				
				if(currentActivity!=null) currentActivity.finish();
			}
		};

		if (currentActivity != null) currentActivity.runOnUiThread(outOfMemoryExceptionRunnable);
		
		FenraviaLog.e(ex, "", "");
	}
	
	/**
	 * Fits the image into a square whose side is the shorter screen side, keeping the aspect
	 * ratio, and returns null with a warning on any failure. Example: a 2000x1000 image on a
	 * 1080x1920 screen gives scaleWidth 0.54 and scaleHeight 1.08, so 0.54 is used and the result
	 * is 1080x540.
	 */
	public static Bitmap ScaleBitmapHeightToScreenWidth(String imagePath, Point displayScreenSize) {

		Bitmap scaledBitmap = null;
		
		if( imagePath != null && !"".equals(imagePath)){
			BitmapFactory.Options options = FenraviaBitmapManager.instance().getBitmapOptions(imagePath);
			// Rejects files whose bounds could not be read.
			if(options.outWidth >= 1 && options.outHeight >= 1){
				
				float outWidth = displayScreenSize.x;
				float outHeight = displayScreenSize.y;
						
				outWidth = Math.min(outWidth, outHeight);
					
				float scaleWidth = outWidth / options.outWidth;
				float scaleHeight = outWidth / options.outHeight;
				
				float resultScale;
				
				// Each branch ends with the smaller of the two scales: in the middle case
				// scaleWidth is at least 1 and scaleHeight is below 1.
				if(scaleWidth<1){
				resultScale = Math.min(scaleWidth, scaleHeight);
				} else if(scaleHeight < 1){
					resultScale = scaleHeight;
				} else{
					resultScale = Math.min(scaleWidth, scaleHeight);
				}
				
				int resultWidth = Math.round(options.outWidth * resultScale);
				int resultHeight = Math.round(options.outHeight * resultScale);
				
				if(!(resultHeight <= 0 || resultWidth <= 0)){
					Bitmap decodeBitmap = null;
					
					// Only shrinking uses sampled decoding; a scale of 1 or more decodes at full
					// size and lets createScaledBitmap enlarge it.
					if(resultScale<1){
						decodeBitmap = FenraviaBitmapManager.instance().decodeSampledBitmapFromUri(imagePath, resultWidth, resultHeight);
					}else{
						decodeBitmap = BitmapFactory.decodeFile(imagePath);
					}
					
					if(!(decodeBitmap == null || decodeBitmap.getWidth() <= 0 || decodeBitmap.getHeight() <= 0)){
						scaledBitmap = Bitmap.createScaledBitmap(decodeBitmap, resultWidth, resultHeight, false);
					}else{
						FenraviaLog.w("Could not scale bitmap %s", imagePath);
					}
				}else{
					FenraviaLog.w("Could not calculate scale bitmap %s", imagePath);
				}
			}else{
				FenraviaLog.w("Could not get bitmap opts %s", imagePath);
			}
		}
		
		return scaledBitmap;
	}
}
