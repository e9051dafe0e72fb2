/*
 * Takes the picture once an auto-focus pass ends, whether focus succeeded or not, passing the
 * stored shutter and picture callbacks to takePicture with no raw or postview callback.
 */
package ch.ntb.fenravia.explore.context.camera;

import android.hardware.Camera;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.context.AppContext;

public class FenraviaAutoFocusCallback implements Camera.AutoFocusCallback {

	private Camera.ShutterCallback shutterCallback;
	private Camera.PictureCallback pictureCallback;

	public FenraviaAutoFocusCallback(Camera.PictureCallback pictureCallback, Camera.ShutterCallback shutterCallback) {
		super();
		this.shutterCallback = shutterCallback;
		this.pictureCallback = pictureCallback;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		try {
			camera.takePicture(shutterCallback, null, null,
					pictureCallback);
			
		} catch (Exception e) {
			// If takePicture throws, preview is restarted and AppState is reset to preview running
			// and no save in progress, so a new photo can be requested.
			camera.cancelAutoFocus();
			camera.startPreview();
			AppContext.instance().getAppState().setCameraInPreview(true);
			AppContext.instance().getAppState().setPhotoSaveProcessRunning(false);
			FenraviaLog.e(e, "", "");
		}
	
	}
}
