package ch.fenravia.titilisexplore.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.contracts.IQrHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * handles the QR code detection
 */
public class TitlisQrHandler implements IQrHandler {

	/**
	 * interval qr detection [ms]
	 */
	private int qrDetectionInterval = 2000;

	/**
	 * timer to scan for qr code
	 */
	private Timer qrTimer;

	/**
	 * trace if qr is running
	 */
	private static boolean isQrRunning = false;

	/**
	 * opens a POI based on the given POI URL
	 * 
	 * @param url POI url
	 */
	private void openPoiWithUrl(String url){
		// detect only if you are in explore mode
		AppContext appContext = AppContext.instance();
		// Scans outside explore mode are ignored.
		AppState appState = appContext.getAppState();
		if(appState.getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE){
			// check if poi is in current model
			PointOfInterest poi = appContext.getCurrentCustomer().getModel().getPointOfInterest(url);
			// A URL that matches no POI in the current customer model does nothing.
			if(poi != null){
				// open detail only if the detail is not open for the same poi
				if(appContext.getCurrentPointOfInterest() != poi || appState.getAppContextMediaPlayerStatus() != AppContext.AppContextMediaPlayerStatus.PLAYING){
					appContext.setCurrentPointOfInterest(poi);
					if(poi.getAudioPath() != null) {
						appContext.playAudio(poi.getAudioPath());
					}
				}
    		}
    	}
	}

	/**
	 * camera preview callback used for qr detection
	 */
	private Camera.PreviewCallback qrPreviewCallback = new Camera.PreviewCallback(){
		// isQrRunning is static, so only one decode runs at a time across all handlers. Frames
		// that arrive while a decode is running are dropped.
		@Override
		public void onPreviewFrame(byte[] data, Camera camera){
			// capture only once at a time
			if(isQrRunning == false){

				// Set before the mode checks. The else branches below and the end of the
				// background task clear it again.
				isQrRunning = true;

				// detect only if you are in camera id 0 mode
	    		AppState appState = AppContext.instance().getAppState();
	    		if(appState.getCurrentCameraId() == 0){

	        		// detect only if you are in explore mode
	        		if(appState.getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE){
	    
	        			// Decoding runs on an AsyncTask thread instead of the camera callback
	        			// thread. The camera and frame are handed over as execute arguments, and
	        			// openPoiWithUrl is also called from this thread.
	        			new AsyncTask(){
	    					@Override
	    					protected Object doInBackground(Object... camData)
	    	    		    	{
	    				 		    FenraviaLog.i("start decode qr", "");
	    				 				
	    				 			Camera camera = (Camera)camData[0];
	    				 			byte[] data = (byte[])camData[1];
	    				 			long t = System.currentTimeMillis();
	    				 			
	    				    	   	// decode only while the camera is available and in preview
	    				    	   	if(camera != null && AppContext.instance().getAppState().isCameraInPreview()){
	    				    	   		
	    				    	   		Camera.Parameters parameters;
	    								
	    								// catch device specific exceptions 
	    								try {
	    									parameters = camera.getParameters();
	    								} catch (final Exception e){
	    									FenraviaLog.w("Camera failure", e);
	    									return null;
	    								}

	    						 	    int format = parameters.getPreviewFormat(); 
	    				                // Only these YUV preview formats are converted. Any other
	    				                // format is reported as an analytics event and not
	    				                // decoded.
	    				                if (format == ImageFormat.NV21 || format == ImageFormat.YUY2 || format == ImageFormat.NV16){
	    				                	
	    				                	// TODO predefine width and height to avoid calls to Camera.getParameters() (and speed up further)
	    				                    int w = parameters.getPreviewSize().width;
	    				                    int h = parameters.getPreviewSize().height;
	    				     
	    				                    // convert the preview frame to a bitmap via jpeg
	    				                   
	    				                    YuvImage yuv_image = new YuvImage(data, format, w, h, null);
	    				                     
	    				                    Rect rect = new Rect(0, 0, w, h);
	    				                    ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
	    				                     
	    				                    // Quality 100 keeps JPEG loss low, so module edges
	    				                    // stay sharp for the binarizer.
	    				                    yuv_image.compressToJpeg(rect, 100, output_stream);
	    				                     
	    				                    byte[] byt = output_stream.toByteArray();
	    				                    
	    				                    Bitmap bitmap = BitmapFactory.decodeByteArray(byt, 0, byt.length);
	    				                    		
	    				                    // The decoded bitmap's size is used here, not the
	    				                    // preview size. A 1280x720 frame needs 921,600 ints,
	    				                    // about 3.7 MB.
	    				                    int width = bitmap.getWidth();
	    				                    int height = bitmap.getHeight();
	    				                     
	    				                    int[] pixels = new int[width * height];
	    				                     
	    				                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	    				                    // Recycled as soon as the pixels are copied, because
	    				                    // the bitmap is not used after this.
	    				                    bitmap.recycle();
	    				                     
	    				                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
	    				                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
	    				                     
	    				                    Map hintMap = new HashMap();
	    				                    hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
	    				                    
	    				                    /* NotFoundException would be thrown if there's absolutely nothing anywhere close to
	    				                     * a recognizable QR code in the bitmap.*/
	    				                    Result qrCodeResult = null;  
	    				                    try {
	    				                        qrCodeResult = new MultiFormatReader().decode(binaryBitmap, hintMap);
	    				                    } catch (NotFoundException e){
	    				                    	// no qr code in this frame
	    				                    }
	    				                    
	    				                	if(qrCodeResult != null){
	    				                		// The decoded text is sent to analytics and then
	    				                		// treated as the POI url.
	    				                		NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsQRActionEvent", qrCodeResult.getText());
	    				                		openPoiWithUrl(qrCodeResult.getText());
	    				                	}
	    				                	
	    				                } else {
	    				                	FenraviaLog.i("can not open preview", "");
	    				                	// TODO ggf verschiedene fehlermeldungen ??
	    				                	NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", "(format == ImageFormat.NV21 || format == ImageFormat.YUY2 || format == ImageFormat.NV16)");
	    				                }
	    				    	   	}
	    						    
	    						    FenraviaLog.i("time to decode qr: t = %d", System.currentTimeMillis() - t);
	    						    isQrRunning = false;
	    						    
	    				    		return null;
	    				    	}
	    					
	    					}.execute(camera, data);
						} else {
							isQrRunning = false;
						}
					} else {
						isQrRunning = false;
					}
				}
			}
	    };
	
	/**
	 * start the qr scan handler
	 */
	public void startQrHandler(){
		// stop timer
		stopQrHandler();
		// start timer
		qrTimer = new Timer();
		// Requests one preview frame right away and then every qrDetectionInterval ms (2000) on
		// the timer thread. Requests that arrive while a decode is running are dropped by
		// isQrRunning.
		qrTimer.scheduleAtFixedRate(new TimerTask() {
	        @Override
	        public void run() {
	        	// request a single preview frame for qr detection
   				AppContext.instance().getCameraManager().oneShotPreview(getPreviewCallback());
	        }
	    }, 0, qrDetectionInterval);
	}
	
	/**
	 * stop the qr scan handler
	 */
	public void stopQrHandler(){
		// Does nothing when no timer exists. startQrHandler calls it first, so at most one timer
		// runs.
		if(qrTimer != null){
			qrTimer.cancel();
			qrTimer = null;
		}
	}

	/**
	 * get preview callback used to start a one shot preview
	 * 
	 * @return Camera.PreviewCallback
	 */
	public Camera.PreviewCallback getPreviewCallback(){
		// Always returns the same callback instance.
		return qrPreviewCallback;
	}
}
