/*
 * Owns the single camera held in a static field and turns capture commands into photos.
 * getCameraInstance opens a camera into that field, start subscribes to the capture commands and
 * announces cameraStartedEvent, and stop leaves preview, releases the camera and unsubscribes. A
 * capture builds picture parameters from the current camera id, the background flag and the sensor
 * roll, then asks the camera to auto-focus; the focus callback takes the picture, the shared
 * shutter callback posts takenPhotoEvent and marks a save as running, and the picture callback
 * saves the data and restarts preview. Preview and save-running flags live in the shared AppState.
 */
package ch.ntb.fenravia.explore.context.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.CaptureImageCommand;
import ch.ntb.fenravia.explore.command.impl.CapturePhotoWallCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.FenraviaSensorEventListener;

public class FenraviaCameraManager implements Notifiable {
	
	
	private static final String KAMERA_GERAEUSCH = "kamera_geraeusch";
	
	public static final String takenPhotoEvent = "takenPhotoEvent";
	public static final String cameraStartedEvent = "cameraStartedEvent";

	private Camera.ShutterCallback shutterCallback;
	/**
	 * Static, so every manager instance and getCameraInstance share one camera; null means none is
	 * open.
	 */
	private static Camera camera;

	/**
	 * creates a new FenraviaCameraManager
	 */
	public FenraviaCameraManager() {
		initCallbacks();
	}

	/**
	 * @param cameraId
	 *            the id of the camera to open
	 * @return the opened camera, or null if it could not be opened
	 */
	public static Camera getCameraInstance(int cameraId) {

		// Clearing first means a failed open returns null and leaves the field null.
		camera = null;
		try {
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			FenraviaLog.e("Camera is not available, in use or does not exist","");
		}
		return camera;
	}

	public void stop() {
		if (camera != null) {
			if (AppContext.instance().getAppState().isCameraInPreview()) {
				camera.stopPreview();
			}
			camera.release();
			// The camera is released and the static reference cleared, so later calls after stop
			// see no camera until it is opened again.
			camera = null;
			AppContext.instance().getAppState().setCameraInPreview(false);
		}

		unregisterNotifications();
	}

	public void start() {
		registerNotifications();
		// The start event is posted after registering, so this manager is already subscribed to
		// capture commands when the event goes out.
		NotificationCenter.defaultCenter().postNotification(this, cameraStartedEvent, null);
	}

	public boolean oneShotPreview(Camera.PreviewCallback callback) {
		boolean success = false;
		// Returns true only when a callback is given, a camera is open and AppState says preview
		// is running; otherwise nothing is installed.
		if (callback != null && camera != null) {
			if (AppContext.instance().getAppState().isCameraInPreview()) {
				camera.setOneShotPreviewCallback(callback);
				success = true;
			}
		}
		return success;
	}

	/**
	 * @return the horizontal view angle or 0 if the camera could not be
	 *         accessed
	 */
	public float getHorizontalViewAngle() {
		float angle = 0;
		if (camera != null) {
			//check if camera is in Preview, ONLY then we should get values from it
			if (AppContext.instance().getAppState().isCameraInPreview()) {
				angle = camera.getParameters().getHorizontalViewAngle();
			}
		}
		return angle;
	}

	/**
	 * @return the vertical view angle or 0 if the camera could not be accessed
	 */
	public float getVerticalViewAngle() {
		float angle = 0;
		if (camera != null) {
			Point dipsplaySize = AppContext.instance().getDisplaySize();
			int widthScreen = dipsplaySize.x;
			int heightScreen = dipsplaySize.y;
			// Scales the horizontal angle by the screen's aspect ratio: a 60° horizontal angle on
			// a 1080×1920 screen gives 60 / 1080 * 1920 ≈ 106.7. Float division keeps the
			// fraction, and when the horizontal angle is 0 because preview is off, the result is 0
			// as well.
			angle = getHorizontalViewAngle() / widthScreen * heightScreen;
		}
		return angle;
	}

	public static void playShutterAudio() {

		// API 16 and newer play MediaActionSound's shutter click; older versions play the resource
		// named by KAMERA_GERAEUSCH through a MediaPlayer and skip playback if the URI or the
		// player is null.
		if (Build.VERSION.SDK_INT >= 16) {
			MediaActionSound sound = new MediaActionSound();
			sound.play(MediaActionSound.SHUTTER_CLICK);
		} else {
			Uri audioUri = AppContext.instance().getResourceProvider().getVideoUri(KAMERA_GERAEUSCH);
			if (audioUri != null) {
				MediaPlayer mediaAudioPlayer = MediaPlayer.create(AppContext.instance().getAndroidContext(), audioUri);
				if (mediaAudioPlayer != null) {
					mediaAudioPlayer.start();
				}
			} else {
				FenraviaLog.e("%s", "audiofile not found!");
			}
		}
	}

	private void takePhoto(boolean replaceBackground) {

		// A request while a save is still marked as running is dropped with a warning; the shutter
		// callback sets that flag.
		if (AppContext.instance().getAppState().isPhotoSaveProcessRunning()) {
			FenraviaLog.w("want to take photo while photo save process is running!");
		} else {
			int currentCameraId = AppContext.instance().getAppState().getCurrentCameraId();
			float cameraRoll = 0;
			FenraviaSensorEventListener sensorEventListener = AppContext.instance().getSensorEventListener();
	
			// Without a running sensor listener the roll stays 0, so the photo is not turned.
			if (sensorEventListener.isRunning()) {
				cameraRoll = sensorEventListener.getRoll_deg();
			} else {
				FenraviaLog.e("MSensorManager is not running! Can not turn Photo!","");
			}
			FenraviaPictureParameters pictureParameters = new FenraviaPictureParameters(currentCameraId, replaceBackground, cameraRoll);
			FenraviaPictureCallback pictureCallback = new FenraviaPictureCallback(pictureParameters);
			
			// the picture is taken once the camera has focused
			FenraviaAutoFocusCallback autoFocusCallback = new FenraviaAutoFocusCallback(pictureCallback, shutterCallback);
			// Without an opened camera no photo is taken.
			if (camera != null) {
				camera.autoFocus(autoFocusCallback);
			} else {
				FenraviaLog.e("Camera is not available, can not take photo","");
			}
		}

	}

	private void initCallbacks() {

		// The shutter callback is built once and reused for every photo.
		if (shutterCallback == null) {

			shutterCallback = new Camera.ShutterCallback() {

				@Override
				public void onShutter() {
					AudioManager am = (AudioManager) AppContext.instance()
							.getAndroidContext()
							.getSystemService(Context.AUDIO_SERVICE);
					am.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
					NotificationCenter.defaultCenter().postNotification(this, FenraviaCameraManager.takenPhotoEvent, null);
					
					
					// Marking the save as running here makes takePhoto ignore further capture
					// requests until the flag is cleared again.
					AppContext.instance().getAppState().setPhotoSaveProcessRunning(true);
				}
			};
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Notification handling
	// //////////////////////////////////////////////////////////////////

	@Override
	public void notify(FenraviaNotification notify) {

		if (notify.getId().equals(CaptureImageCommand.COMMAND_ID)) {
			// only take Photo if we are in Explore Mode
			AppContext appContext = AppContext.instance();
			AppState state = appContext.getAppState();
			if (state.getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE) {
				takePhoto(false);
			}
		} else if (notify.getId().equals(CapturePhotoWallCommand.COMMAND_ID)) {
			// Photo wall captures are taken in any explore mode and ask for the background to be
			// replaced, unlike the plain capture command.
			takePhoto(true);
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removes this observer's existing registrations before subscribing to both capture
		// commands.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(CaptureImageCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(CapturePhotoWallCommand.COMMAND_ID, this);
	}

}
