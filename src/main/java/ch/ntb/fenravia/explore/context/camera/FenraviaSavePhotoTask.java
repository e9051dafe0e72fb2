package ch.ntb.fenravia.explore.context.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;
import ch.ntb.fenravia.explore.util.FenraviaThumnailManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Background AsyncTask to process and save the photo to disk
 */
public class FenraviaSavePhotoTask extends AsyncTask<byte[], Void, Void> {

  private FenraviaPictureParameters pictureParameters;

  public FenraviaSavePhotoTask(FenraviaPictureParameters pictureParameters) {
    this.pictureParameters = pictureParameters;

  }

  @Override
  protected Void doInBackground(byte[]... data) {

    Bitmap photo;
    // photo is the created bitmap
    photo = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
    // Dropping the reference to the JPEG array before the rotate and background steps lets it be
    // collected while several large bitmaps are alive.
    data = null;

    photo = turnBitmap(photo, pictureParameters.getCurrentCameraId(), pictureParameters.getCameraRoll());

    if (pictureParameters.isReplaceBackground()) {
      try {
    	photo = replaceBackground(photo);
      }
      catch (OutOfMemoryError e) {
      	FenraviaBitmapManager.handleOutOfMemory(e);
      	AppContext.instance().getAppState().setPhotoSaveProcessRunning(false);
      	return null;
      }
    }

    // call these functions if photoBitmap != null
    if (photo != null) {
      // The parameters are only read before this point, so the reference can be dropped here to
      // free it before the memory-heavy logo and save steps.
      pictureParameters = null;
      photo = addLogo(photo);
      savePhotoToDisk(photo);
      photo.recycle();
    } else {
      FenraviaLog.e("photo replaceBackground failed is BitmapName in config.json set?");
    }

    // This flag is cleared here; the out-of-memory return clears it before returning.
    AppContext.instance().getAppState().setPhotoSaveProcessRunning(false);

    return null;
  }

  public void savePhotoToDisk(Bitmap photo) {
    // write JPEG to the photo folder
    // FENRAVIA -> file name, time stamp
    String tmssp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String photoStoreName = AppContext.instance().getFenraviaConfiguration().getPhotoStoreName();
    File photoFolder = AppContext.instance().getPhotoFolder();
    // The name has one-second resolution. A second photo within the same second replaces the
    // earlier file because of the delete below.
    File photoFile = new File(photoFolder, photoStoreName+ tmssp + ".jpg");
    if (photoFile.exists()) {
      photoFile.delete();
    }

    try {
      FileOutputStream out = new FileOutputStream(photoFile);
      photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
      out.close();
    } catch (Exception e) {
      FenraviaLog.e(e, "");
    }
    // The media-scan broadcast and thumbnail run even if writing the file failed.
    sendBrodcastNewPhotoToFileSystem(photoFile);
    String thumbName = photoStoreName+ tmssp + ".jpg";
    FenraviaThumnailManager.instance().createThumbnail(photoFile, thumbName);
  }

  /**
   * Asks the media scanner to pick up the new photo file
   * @param photo
   */
  private void sendBrodcastNewPhotoToFileSystem(File photo) {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(photo);
    mediaScanIntent.setData(contentUri);
    Activity currentActivity = AppContext.instance().getCurrentActivity();
    // Without a current activity there is no context to send from, so the media scan is skipped.
    if (currentActivity != null) {
      currentActivity.sendBroadcast(mediaScanIntent);
    }
  }


  /** Add the logo (image) to the photo by a bitmap
   *
   * @param photo -
   * @return - returns the taken photo with logo, the original passed photo will be recycled
   */
  public Bitmap addLogo(Bitmap photo) {
    Bitmap Combination;
    IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
    String logoBitmapName = configuration.getLogoName();
    BitmapFactory.Options bitmapOption = FenraviaBitmapManager.instance().getBitmapOptionsR(logoBitmapName);
    if (bitmapOption == null) { // no logo available -> return original photo
      FenraviaLog.w("Check Bitmap %s, no logo added to Photo!", logoBitmapName);
      Combination = photo;
    }
    else {
      int imageHeight = bitmapOption.outHeight;
      int imageWidth =  bitmapOption.outWidth;
      int longerSide = (photo.getWidth() > photo.getHeight()) ? photo.getWidth() : photo.getHeight();
      // The logo's target width is a configured fraction of the photo's longer side. For example,
      // a fraction of 0.2 on a 4000x3000 photo gives an 800 px wide logo.
      float shouldBeWidth = configuration.getProportionLogoToPhoto() * longerSide;

      //calc how much logo must be scaled
      float scale = shouldBeWidth / imageWidth;
      Bitmap logoBitmap = FenraviaBitmapManager.instance().decodeSampledBitmapFromName(logoBitmapName, (int)(imageWidth * scale), (int)(imageHeight * scale) );
    
      // The offset proportions place the logo within the free space beside it. A value of 0 puts
      // it flush right or flush top, and 1 puts it flush left or flush bottom.
      int offsetLeft = (int)(configuration.getOffsetLeftAddLogoProportionWidth() * (photo.getWidth() - logoBitmap.getWidth()));
      int offsetTop = (int)(configuration.getOffsetTopAddLogoProportionHeight() * (photo.getHeight() - logoBitmap.getHeight()));
      Rect targetRect = new Rect(photo.getWidth() - logoBitmap.getWidth() - offsetLeft, offsetTop, photo.getWidth() - offsetLeft, logoBitmap.getHeight() + offsetTop); // left, top, right, bottom
      // The combined image is RGB_565, so any alpha channel is lost and colour depth is reduced.
      Combination = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.RGB_565);
      Canvas comboImage = new Canvas(Combination);
      comboImage.drawBitmap(photo, 0f, 0f, null);
      comboImage.drawBitmap(logoBitmap, null, targetRect, null);
      logoBitmap.recycle();
    }
    // The input photo is recycled unless it is the object returned, so callers must not
    // use it afterwards.
    if (Combination != photo) {
      photo.recycle();
    }
    return Combination;
  }


  /**
   * Rotate Bitmap
   * @param photo
   */
  private Bitmap turnBitmap(Bitmap photo, int currentCameraId, float cameraRoll) {
    // Check rotation of the photo
    int widthPhoto = 0;
    int heightPhoto = 0;
    if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
      // Roll values of exactly ±45 or ±135 match no range and pass through unrounded, which gives
      // a non-right-angle rotation below. The back camera maps roll 90 to a 270 degree rotation,
      // and the front camera maps it to 90.
      if((cameraRoll > -45) && (cameraRoll < 45)) {
        cameraRoll = 0f;
      }
      else if ((cameraRoll > 45) && (cameraRoll < 135)) {
        cameraRoll = 270f;
      }
      else if ((cameraRoll > 135) ||  (cameraRoll < -135)) {
        cameraRoll = 180f;
      }
      else if ((cameraRoll > -135) && (cameraRoll < -45)) {
        cameraRoll = 90f;
      }
      widthPhoto = photo.getWidth();
      heightPhoto = photo.getHeight();
    }
    else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      if (cameraRoll > -45 && cameraRoll < 45) {
        cameraRoll = 0f;
      }
      else if (cameraRoll > 45 && cameraRoll < 135) {
        cameraRoll = 90f;
      }
      else if (cameraRoll > 135 ||  cameraRoll < -135) {
        cameraRoll = 180f;
      }
      else if (cameraRoll > -135 && cameraRoll < -45) {
        cameraRoll = 270f;
      }
      widthPhoto = photo.getWidth();
      heightPhoto = photo.getHeight();
    }

    if (cameraRoll != 0f) {
      Matrix matrix = new Matrix();
      matrix.postRotate(cameraRoll);
      // The width and height stay 0 when the camera id is neither front nor back, so the rotation
      // is skipped and the photo is returned as decoded.
      if (widthPhoto < 1 || heightPhoto < 1) {
        FenraviaLog.e("widthPhoto < 1 || heightPhoto < 1");
      }
      else {
        // Rotating by 90 or 270 degrees swaps the photo's width and height.
        photo = Bitmap.createBitmap(photo, 0, 0, widthPhoto, heightPhoto, matrix, true);
      }
    }

    return photo;
  }

  /** replace a color by an other bitmap
   *
   * @param photo
   * @return the background cut to the photo size with the photo merged in, or null if no background bitmap is available
   * @throws OutOfMemoryError
   */
  private Bitmap replaceBackground(Bitmap photo) throws OutOfMemoryError {

    // background pic
    String fotoPointBackgroundImage = AppContext.instance().getFenraviaConfiguration().getBitmapNamePhotoWallBackground();
    BitmapFactory.Options bitmapOptionsBackground = FenraviaBitmapManager.instance().getBitmapOptionsR(fotoPointBackgroundImage);
    if (bitmapOptionsBackground == null) {
      return null;
    }
    int widthBackground = bitmapOptionsBackground.outWidth;
    int heigthBackground = bitmapOptionsBackground.outHeight;

    /****  prepare pictures ****/
    int widthPhoto, heightPhoto;
    widthPhoto = photo.getWidth();
    heightPhoto = photo.getHeight();

    // --- 1. scale foto or background ---
    int newWidthFoto = 0;
    int newHeightFoto = 0;
    int backgroundX = 0;
    int backgroundY =  0;
    float scale;

    Bitmap sourceBackground = FenraviaBitmapManager.instance().getBitmapR(fotoPointBackgroundImage);
    if ((widthBackground >= widthPhoto) && (heigthBackground >= heightPhoto)) { // case 1
      FenraviaLog.d("replaceBackground case 1");

      // Taking the larger ratio scales the background down until it just covers the photo on both
      // sides. For example, a 2000x1500 background under a 1000x1000 photo gives ratios 0.5 and
      // 0.667, so it becomes 1333x1000 and is cropped at x = 166.
      float scale1 = widthPhoto/(float)widthBackground;
      float scale2 = heightPhoto/(float)heigthBackground;
      scale = Math.max(scale2, scale1);

      int newWitdhBackground = (int)(scale * widthBackground);
      int newHeightBackground = (int)(scale * heigthBackground);

      newWidthFoto = widthPhoto; // use original foto dimension
      newHeightFoto = heightPhoto;

      // The crop is centred horizontally and aligned to the bottom edge of the background.
      backgroundX = (newWitdhBackground - newWidthFoto) / 2;
      backgroundY = newHeightBackground - newHeightFoto;

      sourceBackground = Bitmap.createScaledBitmap(sourceBackground, newWitdhBackground, newHeightBackground, false);
    }
    else if ((widthBackground < widthPhoto) && (heigthBackground < heightPhoto)) { // case 2: Foto grösser als Background

      FenraviaLog.d("replaceBackground case 2");

      // Taking the smaller ratio shrinks the photo until it fits inside the background. For
      // example, a 4000x3000 photo on a 1000x1000 background gives a scale of 0.25 and a 1000x750
      // photo placed at y = 250.
      float scale1 = widthBackground/(float)widthPhoto;
      float scale2 = heigthBackground/(float)heightPhoto;
      scale = Math.min(scale2, scale1);

      newWidthFoto = (int)(scale * widthPhoto);
      newHeightFoto = (int)(scale * heightPhoto);

      int newWitdhBackground = widthBackground;
      int newHeightBackground = heigthBackground;

      backgroundX = (newWitdhBackground - newWidthFoto) / 2;
      backgroundY = newHeightBackground - newHeightFoto;

      sourceBackground = Bitmap.createScaledBitmap(sourceBackground, newWitdhBackground, newHeightBackground, false);
    }
    else if ((widthBackground < widthPhoto) && (heigthBackground >= heightPhoto)) { // case 3: Foto breiter und kürzer als Background (Breite skalieren)

      FenraviaLog.d("replaceBackground case 3");
      scale = widthBackground/(float)widthPhoto;
      newWidthFoto = (int)(scale * widthPhoto);
      newHeightFoto = (int)(scale * heightPhoto);
      backgroundX = 0;
      backgroundY = heigthBackground - newHeightFoto;

    }
    else if ((widthBackground >= widthPhoto) && (heigthBackground < heightPhoto)) { // case 4: Foto schmäler und höher als Background (Höhe skalieren)
      
      FenraviaLog.d("replaceBackground case 4");
      scale = heigthBackground/(float)heightPhoto;
      newWidthFoto = (int)(scale * widthPhoto);
      newHeightFoto = (int)(scale * heightPhoto);
      backgroundX = (widthBackground - newWidthFoto)/2;
      backgroundY = 0;
      
    }


    // prepare foto, resize foto
    Bitmap bitmap = Bitmap.createScaledBitmap(photo, newWidthFoto, newHeightFoto, false);

    // crop background to foto size at x, y
    Bitmap background = Bitmap.createBitmap(sourceBackground, backgroundX, backgroundY, newWidthFoto, newHeightFoto);
    // RemoveColor writes through setPixels, which needs a mutable bitmap; a crop of the whole background is the
    // immutable decoded bitmap itself.
    if (!background.isMutable()) {
      background = background.copy(background.getConfig(), true);
    }

    // use algorithm to replace the configured color in foto with pixels of background
    IFenraviaConfiguration configuration = AppContext.instance().getFenraviaConfiguration();
    int median = configuration.getPhotoWallReplacementMedianOvercolorCollonsIn();
    int edgewide = configuration.getPhotoWallReplacementEdgeWide();
    float minimumB = configuration.getPhotoWallReplacementMinimumBrightnessSubstitution() ;
    float minimumS = configuration.getPhotoWallReplacementMinimumSaturationSubstitution();
    int tolerance = configuration.getPhotoWallReplacementHueTolerance();
    
    // --- replace color ---
    int result = 0;
    long timeStamp = System.currentTimeMillis();
    try {
      // The trailing two-element array is passed as zeros and its contents are never read back
      // here.
      result = AppContext.instance().RemoveColor(bitmap, background, tolerance, minimumB, minimumS, median, edgewide, new int[]{0,0});
      FenraviaLog.i("replace Background took: %d ms",(System.currentTimeMillis() - timeStamp));
    } catch (Exception e) {
      FenraviaLog.e(e, "");
    }

    // RemoveColor returning 0 counts as failure. The result is still returned, so the saved file
    // then shows the plain cropped background without the photo merged in.
    if (result == 0) {
      errorMessage();
    }

    // return foto with background
    return background;
  }

  private void errorMessage() {
    Activity currentActivity = AppContext.instance().getCurrentActivity();
    // the Toast must be started from the UI-Thread
    Runnable toastRunnable = new Runnable() {

      @Override
      public void run() {
        // The activity is looked up again on the UI thread because it may have changed since the
        // task posted.
        Activity currentActivity = AppContext.instance().getCurrentActivity();

        if (currentActivity != null) {
          Toast toast = Toast.makeText(currentActivity, "Sorry, this operation is not possible with your camera", Toast.LENGTH_LONG);

          toast.show();
          // post notification
          NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsUiActionEvent", "Bitmap format is not RGBA_8888!!!!!");
          // set flag for exit activity
          AppContext.instance().getAppState().setLoadNativeLibrary(false);
        }
      }
    };
    if (currentActivity != null) {
      currentActivity.runOnUiThread(toastRunnable);
    }
  }
}
