/*
 * Holds the values fixed when a photo is requested, set only in the constructor: the camera id,
 * whether the background is replaced, and the camera roll read from the sensor listener.
 */
package ch.ntb.fenravia.explore.context.camera;

public class FenraviaPictureParameters {
	
	private int currentCameraId;
	private boolean replaceBackground;
	private float cameraRoll;

	public FenraviaPictureParameters(int currentCameraId,
			boolean replaceBackground, float cameraRoll) {
		super();
		this.currentCameraId = currentCameraId;
		this.replaceBackground = replaceBackground;
		this.cameraRoll = cameraRoll;
	}

	public int getCurrentCameraId() {
		return currentCameraId;
	}

	public boolean isReplaceBackground() {
		return replaceBackground;
	}

	public float getCameraRoll() {
		return cameraRoll;
	}
	
	
	
}
