/*
 * Shows the live camera explore view: while the app is in explore mode it is visible, follows
 * location and sensor notifications to place markers, and runs skyline detection on camera preview
 * frames to compute a heading offset. Attaching registers for mode, camera, range,
 * point-of-interest, theme and camera-start notifications; detaching removes every observer and
 * stops detection. Skyline detection is a self-rescheduling loop: a timer asks the camera for one
 * preview frame, the preview callback hands it to a background task, and the task schedules the
 * next round while isSkylineDetectionActive stays true. isSkylineDetectionRunning keeps a second
 * frame from being processed while one is in progress, and fovHorizontalRad, set on camera start,
 * feeds both the pixel scale and the detection.
 */
package ch.ntb.fenravia.explore.ui.view.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.FenraviaSensorEventListener;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class LiveView extends AbstractExploreView {

    private static final String LAYOUT_NAME = "view_live";
    private static final String CAMERA_OVERLAY_LAYOUT_NAME = "camera_overlay";
    // maximum side length of the frame used for skyline detection
    private int maxSideSize = 1200;
    /**
     * True while the detection loop may reschedule itself; clearing it ends the loop after the
     * round in flight.
     */
    private boolean isSkylineDetectionActive;
    /**
     * Set when a preview frame is accepted and cleared when it is rejected or the background task
     * ends, so frames arriving meanwhile are dropped.
     */
    private boolean isSkylineDetectionRunning;
    private Camera.PreviewCallback skylinePreviewCallback;
    /**
     * Camera horizontal field of view in radians; stays 0 until cameraStartedEvent arrives.
     */
    private double fovHorizontalRad;

    public LiveView(Context context) {
        super(context);
        initSkylineDetectionCallback();
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkylineDetectionCallback();
    }

    public LiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSkylineDetectionCallback();
    }

    @Override
    protected String getLayoutName() {
        return LAYOUT_NAME;
    }

    @Override
    String getCameraOverlayName() {
        return CAMERA_OVERLAY_LAYOUT_NAME;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // registerNotifications first removes all of this view's observers, so an earlier attach
        // leaves no duplicates.
        registerNotifications();

        //set range
        AppState appState = AppContext.instance().getAppState();
        boolean isInRange = !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE);

        handleCurrentTheme();
        handleExporeMode();
        // Before any sensor event arrives the heading is set from zero pitch, yaw and roll; a
        // missing location is passed on as null.
        Location loc = AppContext.instance().getLocationListener().getCurrentBestLocation();
        if (loc == null) {
            handleHeadingChanged(null, 0f, 0d, 0f, 0f);
            handleLocationChanged(null);
        } else {
            GeoLocation myLoc = new GeoLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
            handleHeadingChanged(myLoc, 0f, 0d, 0f, 0f);
            handleLocationChanged(myLoc);
        }
        handleSelfieAndRange(isInRange);

        // startLiveView itself falls back to stopLiveView outside explore mode, so this call is
        // made whatever the current mode is.
        startLiveView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Observers are removed before the overlay and buttons are nulled, so no further updates
        // reach them.
        unregisterNotifications();
        stopLiveView();
        this.cameraOverlay = null;
        this.poiButtons = null;
    }

    private void startLiveView() {

        AppState appState = AppContext.instance().getAppState();

        // In selfie mode location and sensor updates are not subscribed and no skyline detection
        // runs, but the current best location is still applied once.
        if (appState.getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE) {
            setVisibility(View.VISIBLE);

            if(!appState.isInSelfieModus()) {
                NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
                NotificationCenter.defaultCenter().addObserver("sensorChangedEvent", this);
            }

            if (!appState.isInSelfieModus()) {
                startSkylineDetection();
            }

            handleLocationWithCurrentBestLocation();

        } else {
            stopLiveView();
        }
    }

    private void stopLiveView() {

        // Only clears the active flag: a timer or background task already in flight finishes its
        // round but does not schedule another.
        stopSkylineDetection();
        setVisibility(View.GONE);

        NotificationCenter.defaultCenter().removeObserver("currentGpsLocationChangedEvent", this);
        NotificationCenter.defaultCenter().removeObserver("sensorChangedEvent", this);
    }

    protected void handleExporeMode() {
        if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE) {
            if (debugOutput) {
                FenraviaLog.i("startLiveView", "");
            }
            startLiveView();

        } else {
            if (debugOutput) {
                FenraviaLog.i("stopLiveView", "");
            }
            stopLiveView();
        }
    }

    @Override
    protected float getPixelPerRadian() {

        // Returns -1 when the screen width or the field of view is 0; for example, 1080 px across
        // a 1.0 rad field gives 1080 px per radian.
        float pixelPerRadian = -1.0f;
        Point sSize = AppContext.instance().getDisplaySize();

        if (sSize.x == 0)
            FenraviaLog.e("screensize 0", "");
        else {
            if (fovHorizontalRad != 0)
                pixelPerRadian = (float) ((float) sSize.x / fovHorizontalRad);
            else
                FenraviaLog.e("fovHorizontalRad==0", "");
        }
        return pixelPerRadian;
    }

    private void startSkylineDetection() {
        // Detection needs both the user preference and a supported device; otherwise the loop
        // never starts.
        if (!AppContext.instance().getPreferences().isSkylineDetectionEnabled()) {
            stopSkylineDetection();
        } else {
            if (AppContext.instance().getSkylineDetectionStrategy().isValidDevice()) {
                isSkylineDetectionActive = true;
                detectSkyline(1000);
            }
        }
    }

    private void stopSkylineDetection() {
        isSkylineDetectionActive = false;
    }

    /**
     * Each call creates its own Timer and schedules a single run after ms milliseconds. If the
     * camera refuses the one-shot preview request, the run retries after 1 s while detection is
     * active; on success the next step happens in skylinePreviewCallback.
     */
    private void detectSkyline(long ms) {

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                boolean successfull = AppContext.instance().getCameraManager().oneShotPreview(skylinePreviewCallback);
                if (!successfull && isSkylineDetectionActive) {
                    detectSkyline(1000);
                }
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, ms);
    }

    private void initSkylineDetectionCallback() {
        isSkylineDetectionRunning = false;
        skylinePreviewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Drops this frame if a previous one is still being processed.
                if (isSkylineDetectionRunning) {
                    return;
                } else {
                    isSkylineDetectionRunning = true;
                }

                AppState appState = AppContext.instance().getAppState();

                // Rejected frames clear the running flag and, while detection is active, schedule
                // another attempt after 1 s, so the loop keeps polling until camera and mode fit.
                if (appState.getCurrentCameraId() != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // detecting skyline is only useful with back-facing camera.
                    isSkylineDetectionRunning = false;
                    if (isSkylineDetectionActive) {
                        detectSkyline(1000);
                    }
                    return;
                } else if (appState.getCurrentExploreMode() != AppState.ExploreModeStatus.EXPLORE) {
                    // detecting skyline is only useful in explore mode
                    isSkylineDetectionRunning = false;
                    if (isSkylineDetectionActive) {
                        detectSkyline(1000);
                    }
                    return;
                }

                // The running flag stays set until the background task finishes.
                new AsyncSkylineDetectionTask().execute(camera, data);
            }
        };
    }

    private void handleLocationWithCurrentBestLocation() {
        // Converts the Android Location to a GeoLocation; with no fix, null is passed on.
        Location loc = AppContext.instance().getLocationListener().getCurrentBestLocation();
        if (loc == null) {
            handleLocationChanged(null);
        } else {
            GeoLocation myLoc = new GeoLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
            handleLocationChanged(myLoc);
        }
    }

    @Override
    public void notify(FenraviaNotification notify) {
        // Events are matched by id; for a mode change, notify.getInfo() carries the new explore
        // mode.
        if (notify.getId().equals(AppState.exploreModeChangedEvent)) {
            if (notify.getInfo() == AppState.ExploreModeStatus.EXPLORE) {
                startLiveView();
            } else {
                stopLiveView();
            }
        }
        else if (notify.getId().equals(AppState.rangeChangedEvent)) {
            AppState appState = AppContext.instance().getAppState();
            boolean isInRange = !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE);
            handleSelfieAndRange(isInRange);
        } else if (notify.getId().equals(AppState.currentCameraIdChangedEvent)) {
            AppState appState = AppContext.instance().getAppState();

            boolean isInSelfie = appState.isInSelfieModus();
            // Switching cameras toggles the location and sensor subscriptions: they are removed in
            // selfie mode and added again otherwise.
            if (isInSelfie) {
                NotificationCenter.defaultCenter().removeObserver("currentGpsLocationChangedEvent",this);
                NotificationCenter.defaultCenter().removeObserver("sensorChangedEvent",this);
            } else {
                NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
                NotificationCenter.defaultCenter().addObserver("sensorChangedEvent", this);
            }

            boolean isInRange = !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE);
            handleSelfieAndRange(isInRange);
        } else if (notify.getId().equals("currentPointOfInterestChangedEvent")) {
            handleCurrentPoi(notify);
        } else if (notify.getId().equals("currentThemeChangedEvent")) {
            handleCurrentTheme();
        }
        else if (notify.getId().equals("currentGpsLocationChangedEvent")) {
            handleLocationWithCurrentBestLocation();
        } else if (notify.getId().equals("sensorChangedEvent")) {
            // Sensor events carry the listener as sender; its pitch, yaw and roll in radians are
            // passed with 0 as the second angle. Without a location fix, zeros are used.
            Location loc = AppContext.instance().getLocationListener().getCurrentBestLocation();
            if (loc == null) {
                handleHeadingChanged(null, 0f, 0d, 0f, 0f);
            } else {
                GeoLocation myLoc = new GeoLocation(loc.getLatitude(), loc.getLongitude(), loc.getAltitude());
                FenraviaSensorEventListener sensorEvent = (FenraviaSensorEventListener) notify.getSender();
                handleHeadingChanged(myLoc, sensorEvent.getPitch_rad(), 0, sensorEvent.getYaw_rad(), sensorEvent.getRoll_rad());
            }
        } else if (notify.getId().equals("cameraStartedEvent")) {
            // The camera manager reports the angle in degrees. Until this event fovHorizontalRad
            // is 0 and getPixelPerRadian returns -1.
            fovHorizontalRad = degreesToRadians(AppContext.instance().getCameraManager().getHorizontalViewAngle());
        }
    }

    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver(AppState.currentCameraIdChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("currentThemeChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("cameraStartedEvent", this);
    }

    @Override
    protected double radiansToDegree(double rad){
        // Example: rad = π/3 gives 60.
        return (180 * rad / Math.PI);
    }

    /**
     * Runs one preview frame through skyline detection off the UI thread; params are the Camera
     * followed by the preview bytes.
     */
    private class AsyncSkylineDetectionTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            Camera camera = (Camera) params[0];
            byte[] data = (byte[]) params[1];
            long t = System.currentTimeMillis();
            // Without a camera or a running preview the frame is skipped and only a notification
            // is posted.
            if ((camera == null) || (!AppContext.instance().getAppState().isCameraInPreview())) {
                FenraviaLog.i("can not open preview", "");
                NotificationCenter.defaultCenter().postNotification(this,
                        "sendGoogleAnalyticsUiActionEvent",
                        "(format == ImageFormat.NV21 || format == ImageFormat.YUY2 || format == ImageFormat.NV16)");
            } else {

                try {
                    Camera.Parameters cam_params;
                    cam_params = camera.getParameters();
                    int format = cam_params.getPreviewFormat();
                    // Only these three YUV preview formats are processed; any other format skips
                    // detection, including the processSkylineOffset call.
                    if (format == ImageFormat.NV21 || format == ImageFormat.YUY2
                            || format == ImageFormat.NV16) {
                        calculateAndProcessAngleOffset(cam_params, format, data);
                    }

                } catch (Exception ex) {
                    // Any failure is logged and the round still ends normally below.
                    FenraviaLog.e("Exception:" + ex.getMessage());
                }

            }
            FenraviaLog.i("time to detect skyline: t = %d", (System.currentTimeMillis() - t));
            // Cleared on every path, including skipped frames and exceptions, so the next frame
            // can be accepted.
            isSkylineDetectionRunning = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground; the next round waits 2 s, longer than
            // the 1 s retry delay.
            if (isSkylineDetectionActive) {
                detectSkyline(2000);
            }
        }


        private void calculateAndProcessAngleOffset(Camera.Parameters parameters, int format, byte[] data) {

            AppContext context = AppContext.instance();
            boolean canDetectSkyline = context.getSkylineDetectionStrategy().isSkylineDetectionPossible();
            // Null or empty preview data counts as detection not possible.
            canDetectSkyline = canDetectSkyline && (data != null && data.length > 0);

            boolean foundResult = false;
            float[] calculatedOffset = {0};

            if (canDetectSkyline) {
                int w = parameters.getPreviewSize().width;
                int h = parameters.getPreviewSize().height;

                float resizeRatio = 1.0f;
                int biggerSide = Math.max(w, h);
                // Example: a 1920x1080 preview gives ratio 1200/1920 = 0.625 and a target of
                // 1200x675; a 1024x768 preview keeps ratio 1.
                if (biggerSide > maxSideSize) {
                    resizeRatio = (float) maxSideSize / biggerSide;
                }

                w = Math.round(resizeRatio * w);
                h = Math.round(resizeRatio * h);

                // The data has the full preview size; it is converted at that size and the
                // resulting bitmap is then scaled down.
                int fullW = parameters.getPreviewSize().width;
                int fullH = parameters.getPreviewSize().height;
                // YuvImage turns the full frame into a quality-100 JPEG, which BitmapFactory
                // decodes back into a Bitmap before the optional downscaling.
                YuvImage yuv_image = new YuvImage(data, format, fullW, fullH, null);
                Rect rect = new Rect(0, 0, fullW, fullH);
                ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
                yuv_image.compressToJpeg(rect, 100, output_stream);
                byte[] byt = output_stream.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(byt, 0, byt.length);
                if (bitmap != null && resizeRatio < 1.0f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                }

                // Without a current panorama point nothing is calculated and foundResult stays
                // false.
                PanoramaPoint currentPoint = context.getCurrentPanoramaPoint();
                if (currentPoint != null) {
                    float currentYawFromCompass_deg = context.getSensorEventListener().getYaw_deg();
                    double referenceAngleFromGPS = currentPoint.getLeftEdgeOrientationDeltaToNorth();
                    float[] yawsFromqmc1 = currentPoint.getSkylineDetectionInformation().getPanoramaAngles1();
                    float[] yawsFromqmc2 = currentPoint.getSkylineDetectionInformation().getPanoramaAngles2();
                    int[] qmc1 = currentPoint.getSkylineDetectionInformation().getPanoramaDescriptors1();
                    int[] qmc2 = currentPoint.getSkylineDetectionInformation().getPanoramaDescriptors2();
                    double horizontalAngleOfView_deg = radiansToDegree(fovHorizontalRad);
                    // calculatedOffset is a one-element out-parameter that CalculateAngleOffset
                    // fills. The compass yaw, the left-edge orientation and the field of view are
                    // passed in degrees, together with both descriptor and angle sets of the
                    // panorama point.
                    foundResult = context.CalculateAngleOffset(bitmap, currentYawFromCompass_deg, (float)
                            referenceAngleFromGPS, (float) horizontalAngleOfView_deg, qmc1,
                            yawsFromqmc1, qmc2, yawsFromqmc2, calculatedOffset);

                    FenraviaLog.i("Skyline Detection, found: %b, offset: %f", foundResult, calculatedOffset[0]);
                }
            }
            // Called every time this method runs, with offset 0 when no calculation ran, so the
            // strategy learns the outcome of each processed frame.
            context.getSkylineDetectionStrategy().processSkylineOffset(calculatedOffset[0], foundResult, canDetectSkyline);

        }

    }
}
