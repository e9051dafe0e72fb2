/*
 * Hands the taken picture bytes to a background save task together with the photo's parameters,
 * then restarts preview and records it in AppState so the next photo can be focused and taken.
 */
package ch.ntb.fenravia.explore.context.camera;

import android.hardware.Camera;

import ch.ntb.fenravia.explore.context.AppContext;

public class FenraviaPictureCallback implements Camera.PictureCallback {

	private FenraviaPictureParameters pictureParameters;

	public FenraviaPictureCallback(FenraviaPictureParameters pictureParameters) {
		super();
		this.pictureParameters = pictureParameters;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// save the photo in the background
		new FenraviaSavePhotoTask(pictureParameters).execute(data);

		camera.cancelAutoFocus();
		camera.startPreview();
		AppContext.instance().getAppState().setCameraInPreview(true);
	}
}
