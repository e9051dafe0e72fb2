/*
 * Shows a stored 360 degree panorama point as a background that scrolls with the device heading,
 * and builds a photo from the panorama's saved split pictures when a capture is requested. When
 * attached, the view registers for app notifications. In panorama mode it also listens for sensor
 * and panorama point changes, and activateInternal loads the low-resolution panorama into the
 * PanoramaBackground child and works out the pixel-per-radian scale and the pitch limits. Each
 * sensor notification goes through handleHeadingChanged, which clamps the pitch, lets the base
 * class compute the target and scrolls the background. A capture stitches neighbouring splits on
 * an AsyncTask while an app-state flag blocks further captures.
 */
package ch.ntb.fenravia.explore.ui.view.explore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.CaptureImageCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.FenraviaSensorEventListener;
import ch.ntb.fenravia.explore.context.camera.FenraviaCameraManager;
import ch.ntb.fenravia.explore.context.camera.FenraviaSavePhotoTask;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

public class PanoramaView extends AbstractExploreView
{
    /**
     * Notification id sent with no payload as soon as a capture starts, before the picture is
     * built.
     */
    public static final String takenPhotoEvent = "takenPhotoEvent";

    private static final String LAYOUT_NAME = "view_panorama";
    private static final String CAMERA_OVERLAY_LAYOUT_NAME = "camera_overlay";
    private static final String PANORAMA_BACKGROUND_LAYOUT_NAME = "panorama_background";

    /**
     * Count of saved split pictures of the active panorama point; capture uses it to map a yaw
     * angle to a split index and to wrap split indices.
     */
    private int numberOfSplitImages;

    private PanoramaBackground panoramaBackground;

    /**
     * Screen pixels of the scaled panorama per radian of view, used to turn yaw and pitch into
     * scroll offsets; it stays 0 until activateInternal gets past its checks.
     */
    private float pixelPerRadian;

    /**
     * Orientation of the panorama's left edge relative to north, kept in degrees for capture and
     * in radians for scrolling, so that scroll position 0 is the left edge of the image.
     */
    private float yawOffset_deg;

    private double yawOffset_rad;

    /**
     * Pitch at which the panorama was taken; the pitch limits are centred on it and
     * handleHeadingChanged removes it before calling the base class.
     */
    private double pitchOffset_rad;

    /**
     * Highest and lowest pitch at which the screen still lies fully inside the scaled panorama;
     * activateInternal derives both.
     */
    private float maximalPitch_rad;

    private float minimalPitch_rad;

    /**
     * Screen width as an angle; half of it is subtracted from the yaw so the heading points at the
     * screen centre rather than its left edge.
     */
    private float fovDisplayHorizontal_rad;

    /**
     * Pixel size of split 0, taken as the size of every split when a captured image is stitched.
     */
    private Point singleSplitImageSize = new Point();

    public PanoramaView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Resolves the panoramaBackground field once per instance; later methods use it without a
        // null check.
        getPanoramaBackground();
    }

    public PanoramaView(final Context context)
    {
        super(context);
        getPanoramaBackground();
    }

    public PanoramaView(final Context context, final AttributeSet attrs,
            final int defStyle)
    {
        super(context, attrs, defStyle);
        getPanoramaBackground();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        FenraviaLog.d("onAttachedToWindow");
        registerNotifications();

        // Read before the theme and heading calls and passed to handleSelfieAndRange below.
        final boolean isInRange = !AppContext.instance().getAppState()
                .isRangeFlagSet(AppState.FenraviaRange.OUT_OF_PANORAMA);

        handleCurrentTheme();

        final PanoramaPoint panoramaPoint = AppContext.instance()
                .getCurrentPanoramaPoint();
        float pitch = 0;
        if (panoramaPoint != null)
        {
            pitch = panoramaPoint.getPitch();
        }

        // Places the background for a target pitch and yaw of 0 before any sensor event arrives,
        // with the point's stored pitch passed as the pitch offset argument.
        handleHeadingChanged(panoramaPoint, 0, degreesToRadians(pitch), 0, 0);
        handleLocationChanged(panoramaPoint);
        handleSelfieAndRange(isInRange);

        // Runs last, so the panorama is started and its image loaded only after observers and UI
        // state are set up.
        handleExporeMode();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        unregisterNotifications();

        // Hides the view and drops the sensor and panorama point observers added by
        // startPanoramaView.
        stopPanoramaView();

        cameraOverlay = null;
        poiButtons = null;
    }

    private void getPanoramaBackground()
    {
        final int panoramaBackgroundId = AppContext.instance()
                .getResourceProvider().getIdR(PANORAMA_BACKGROUND_LAYOUT_NAME);
        panoramaBackground = (PanoramaBackground) findViewById(panoramaBackgroundId);
    }

    private void startPanoramaView()
    {
        FenraviaLog.d("startPanoramaView");
        // Sensor and panorama point events are observed only in panorama mode, so heading updates
        // do not scroll a view that is hidden.
        if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA)
        {
            setVisibility(View.VISIBLE);
            NotificationCenter.defaultCenter().addObserver(
                    "currentPanoramaPointChangedEvent", this);
            NotificationCenter.defaultCenter().addObserver(
                    "sensorChangedEvent", this);

            if (!AppContext.instance().getAppState().isInSelfieModus())
            {
            }
            handleLocationWithCurrentPanoramaPoint();
        }
        else
        {
            stopPanoramaView();
        }
        // Called after the if/else in both branches, so the image and the scale are reloaded each
        // time this method runs.
        activateInternal();
    }

    private void handleLocationWithCurrentPanoramaPoint()
    {
        final PanoramaPoint panoramaPoint = AppContext.instance()
                .getCurrentPanoramaPoint();
        handleLocationChanged(panoramaPoint);
    }

    private void stopPanoramaView()
    {
        setVisibility(View.GONE);
        NotificationCenter.defaultCenter().removeObserver(
                "currentPanoramaPointChangedEvent", this);
        NotificationCenter.defaultCenter().removeObserver(
                "sensorChangedEvent", this);
    }

    /**
     * Returns false when there is no current point, when the 800 image can't be decoded or when
     * the view angle is 0. In the last two cases the old tiles are already cleared and some
     * derived fields are already updated. Callers shown here ignore the result.
     */
    private boolean activateInternal()
    {
        final PanoramaPoint activePanoramaPoint = AppContext.instance()
                .getCurrentPanoramaPoint();
        boolean result = false;

        if (activePanoramaPoint == null)
        {
            return false;
        }

        // clear first, it seems that memory releasing of old bitmaps
        // otherwise ends in outOfMemory exceptions
        panoramaBackground.clear();

        yawOffset_deg = activePanoramaPoint
                .getLeftEdgeOrientationDeltaToNorth();
        yawOffset_rad = degreesToRadians(yawOffset_deg);

        numberOfSplitImages = activePanoramaPoint
                .getLengthOfSavePicturesNameList();

        final float pitchOffset_deg = activePanoramaPoint.getPitch();
        pitchOffset_rad = degreesToRadians(pitchOffset_deg);

        final float horizontalViewAngle = activePanoramaPoint
                .getHorizontalViewAngle();

        // load the 800 px version as low res picture
        final Bitmap image = load360Image(activePanoramaPoint);
        if (image == null)
        {
            FenraviaLog.e(
                    "PanoramaView activateInternal - Image %s is not valid!",
                    activePanoramaPoint.getName());
            return false;
        }

        FenraviaLog.i("bitmap original size: w=%d, h=%d", image.getWidth(),
                image.getHeight());

        final Point displaySize = AppContext.instance().getDisplaySize();
        FenraviaLog.i("screen size: x=%d, y=%d", displaySize.x, displaySize.y);

        // scale by height: the panorama is higher than the screen, the part
        // outside the screen is cut, not stretched
        final float panoramaScaleFactor = 0.6f;
        // The image is scaled so its height is the screen height divided by 0.6, about 1.67
        // screens. For a 1080 px screen and a 400 px high image, scaleFactor = 1800 / 400 = 4.5
        // and the scaled height is 1800.
        final float scaleFactor = (displaySize.y / panoramaScaleFactor)
                / image.getHeight();
        FenraviaLog.i("scaleFactor: %f", scaleFactor);
        final int width = Math.round(image.getWidth() * scaleFactor);
        final int height = Math.round(image.getHeight() * scaleFactor);
        FenraviaLog.i("bitmap scaled size: w=%d, h=%d", width, height);

        if (horizontalViewAngle == 0)
        {
            FenraviaLog.e("division by zero! %s", activePanoramaPoint.getName());
            return false;
        }
        final float pixelPerDegree = width / horizontalViewAngle;

        // If the 800 px wide image becomes 3600 px covering 360 degrees, pixelPerRadian = 3600 /
        // 2π ≈ 573.
        pixelPerRadian = (float) (width / degreesToRadians(horizontalViewAngle));

        // there might be a scaling issue.. if screen ratio does not equal
        // panorama ratio...
        final float verticalViewAngle = height / pixelPerDegree;
        // In the example, 1800 / 573 ≈ 3.14 rad of vertical view.
        final float verticalViewAngle_rad = height / pixelPerRadian;

        FenraviaLog.i(
                "panoramapoint yawOffset_deg=%f, yawOffset_rad=%f, horizontalViewAngle=%f, verticalViewAngle=%f, pitchOffset_deg=%f  pixelPerDegree: %f",
                yawOffset_deg, yawOffset_rad, horizontalViewAngle,
                verticalViewAngle, pitchOffset_deg, pixelPerDegree);

        // In the example, 1080 / 573 ≈ 1.88 rad of the panorama fits on screen vertically.
        final float fovDisplayVertical_rad = displaySize.y / pixelPerRadian;
        fovDisplayHorizontal_rad = displaySize.x / pixelPerRadian;

        // The range is centred on the capture pitch, and its half-width is the vertical angle left
        // over beyond the screen: (3.14 − 1.88) / 2 ≈ 0.63 rad. Because the scaled height is the
        // screen height / 0.6, this half-width is positive, roughly a third of the screen's
        // vertical angle.
        maximalPitch_rad = (float) ((verticalViewAngle_rad - fovDisplayVertical_rad)
                / 2.f + pitchOffset_rad);
        minimalPitch_rad = (float) (-(verticalViewAngle_rad - fovDisplayVertical_rad)
                / 2.f + pitchOffset_rad);
        FenraviaLog.i(
                "verticalViewAngle_rad: %f, fovDisplayVertical_rad: %f, maximalPitch_rad: %f, maximalPitch_deg: %f, minimalPitch_rad: %f, minimalPitch_deg: %f",
                verticalViewAngle_rad, fovDisplayVertical_rad,
                maximalPitch_rad, radiansToDegree(maximalPitch_rad),
                minimalPitch_rad, radiansToDegree(minimalPitch_rad));
        // setImage recycles image after tiling it, even when a tile fails, so image must not be
        // used after this call. A failed tile leaves the background empty, but this method still
        // returns true.
        panoramaBackground.setImage(image, scaleFactor);
        // The size of split 0 comes from the bitmap options for its file and is reused for every
        // split during capture.
        final BitmapFactory.Options singleSplitImageOpts = FenraviaBitmapManager
                .instance().getBitmapOptions(
                        activePanoramaPoint.getSavePicturesName(0));
        singleSplitImageSize.x = singleSplitImageOpts.outWidth;
        singleSplitImageSize.y = singleSplitImageOpts.outHeight;

        result = true;

        return result;
    }

    private Bitmap load360Image(final PanoramaPoint actualPanoramaPoint)
    {
        Bitmap panorama800Bitmap = null;
        try
        {
            // A decode that returns null or throws gives null, which activateInternal reports as
            // an invalid image.
            panorama800Bitmap = BitmapFactory
                    .decodeFile(actualPanoramaPoint.getEighthundretPictureName());
        }
        catch (final Exception e)
        {
            FenraviaLog.e(e, "");
        }

        return panorama800Bitmap;
    }

    @Override
    protected String getLayoutName()
    {
        return LAYOUT_NAME;
    }

    @Override
    String getCameraOverlayName()
    {
        return CAMERA_OVERLAY_LAYOUT_NAME;
    }

    @Override
    float getPixelPerRadian()
    {
        return pixelPerRadian;
    }

    protected void handleExporeMode()
    {
        FenraviaLog.i("handleExporeMode", "");
        if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA)
        {
            startPanoramaView();
        }
        else
        {
            stopPanoramaView();
        }
    }

    @Override
    protected float[] handleHeadingChanged(final GeoLocation currentLocation,
            final float targetPitch_rad, final double pitch_offset_rad,
            final float targetYaw_rad, final float targetRoll_rad)
    {
        // Clamping targetPitch − offset to [min − offset, max − offset] is the same as clamping
        // targetPitch to [minimalPitch_rad, maximalPitch_rad], so the screen never scrolls past
        // the top or bottom of the image.
        float targetPitchPois_rad = (float) (targetPitch_rad - pitchOffset_rad);

        if (targetPitchPois_rad > maximalPitch_rad - pitchOffset_rad)
        {
            targetPitchPois_rad = (float) (maximalPitch_rad - pitchOffset_rad);
        } else if (targetPitchPois_rad < minimalPitch_rad - pitchOffset_rad)
        {
            targetPitchPois_rad = (float) (minimalPitch_rad - pitchOffset_rad);
        }

        // The base class gets the pitch relative to the capture pitch and a roll of 0. A null
        // result skips scrolling; otherwise pitch is read from index 0 and yaw from index 1.
        final float[] goToValues = super.handleHeadingChanged(currentLocation,
                targetPitchPois_rad, pitch_offset_rad, targetYaw_rad, 0);
        if (goToValues == null)
        {
            return null;
        }

        final float goToPitch = (float) (goToValues[0] + pitchOffset_rad);
        final float goToYaw = goToValues[1];
        // Yaw of the screen's left edge measured from the panorama's left edge. One correction of
        // 2π brings values from (−2π, 4π] into [0, 2π]. PanoramaBackground draws extra columns
        // that repeat from its first column, so a left edge near 2π still shows image.
        float yawBackground_rad = (float) (goToYaw - yawOffset_rad - (fovDisplayHorizontal_rad / 2.f));

        if (yawBackground_rad > 2 * Math.PI)
        {
            yawBackground_rad -= 2 * Math.PI;
        } else if (yawBackground_rad < 0)
        {
            yawBackground_rad += 2 * Math.PI;
        }

        // At maximal pitch this is 0, the top of the image. At minimal pitch it is max − min,
        // which times pixelPerRadian is the scaled height minus the screen height, so the bottom
        // edges line up: 1.26 × 573 ≈ 720 = 1800 − 1080.
        final float targetPitchBackground_rad = maximalPitch_rad - goToPitch;

        final int posX = Math.round(getPixelPerRadian() * yawBackground_rad);
        final int posY = Math.round(getPixelPerRadian()
                * targetPitchBackground_rad);

        // Scrolling shifts the background's content; PanoramaBackground draws its tiles from
        // position 0 on.
        panoramaBackground.scrollTo(posX, posY);

        // Always returns null; callers in this class ignore the result.
        return null;
    }

    private void captureImage()
    {
        if (!AppContext.instance().getAppState().isPhotoSaveProcessRunning())
        {
            NotificationCenter.defaultCenter().sendNotification(this,
                    takenPhotoEvent, null);
            FenraviaCameraManager.playShutterAudio();

            // block further captures until this photo is saved
            AppContext.instance().getAppState()
                    .setPhotoSaveProcessRunning(true);

            // Sensor yaw may be negative; adding 360 once maps (−360, 0) into (0, 360).
            float yaw_deg = AppContext.instance().getSensorEventListener()
                    .getYaw_deg();

            if (yaw_deg < 0)
            {
                yaw_deg += 360;
            }

            final PanoramaPoint activePanoramaPoint = AppContext.instance()
                    .getCurrentPanoramaPoint();

            // The flag was set above, so it must be reset here or every later capture would stay
            // blocked.
            if (activePanoramaPoint == null)
            {
                FenraviaLog.w("not possible to make panorama image if panoramapoint null");
                AppContext.instance().getAppState()
                        .setPhotoSaveProcessRunning(false);
                return;
            }

            // The split files are decoded and stitched off the UI thread. The task reads
            // yawOffset_deg, numberOfSplitImages and singleSplitImageSize when it runs, not when
            // the capture was requested.
            final AsyncTask bgTask = new AsyncTask()
            {

                @Override
                protected Object doInBackground(final Object[] params)
                {
                    // Parameters arrive in the order passed to execute below: yaw in degrees, then
                    // the panorama point.
                    float yaw_deg = (Float) params[0];
                    final PanoramaPoint panoramaPoint = (PanoramaPoint) params[1];

                    // correct offset for panorama background
                    yaw_deg -= yawOffset_deg;
                    if (yaw_deg < 0)
                    {
                        yaw_deg += 360;
                    }

                    captureStillImageWithOverlay(yaw_deg, panoramaPoint);
                    return null;
                }

                private void captureStillImageWithOverlay(final float yaw,
                        final PanoramaPoint activePanoramaPoint)
                {
                    FenraviaLog.i("singleSplitImageSize: x: %d, y: %d",
                            singleSplitImageSize.x, singleSplitImageSize.y);

                    // aim for a landscape 4:3 image built from as many
                    // splits as fit its width
                    final double preferedImageWidth = 1.3333333333333333 * singleSplitImageSize.y;
                    // Example: splits of 300 × 1200 px give a preferred width of 1600, and 1600 /
                    // 300 ≈ 5.33 rounds to 5.
                    int numberOfSplitsForOneImages = (int) Math
                            .round(preferedImageWidth
                                    / singleSplitImageSize.x);
                    // we need an odd number so +1 if even
                    if ((numberOfSplitsForOneImages % 2) == 0)
                    {
                        numberOfSplitsForOneImages++;
                    }

                    // the same between start split and center axis
                    final int numberOfSplitsForOneImagesHalf = Math
                            .round(numberOfSplitsForOneImages / 2);

                    // numberOfSplitsForOneImages / 2 is integer division before the round, so 5
                    // gives a half of 2. The centre index scales yaw by splits per degree: 36
                    // splits over 360 degrees and a yaw of 95 give 9.5, which rounds to 10.
                    final int centerSplitIndex = Math
                            .round(numberOfSplitImages
                                    / activePanoramaPoint
                                            .getHorizontalViewAngle() * yaw);

                    // Example: 10 − 2 gives a start of 8.
                    int startIndex = centerSplitIndex
                            - numberOfSplitsForOneImagesHalf;

                    int endIndex = centerSplitIndex
                            + numberOfSplitsForOneImagesHalf;

                    // Indices are wrapped into the split range. The loop below steps modulo
                    // numberOfSplitImages, so a range that crosses the last split goes on at split
                    // 0.
                    if (startIndex < 0)
                    {
                        startIndex += numberOfSplitImages;
                    } else if (startIndex >= numberOfSplitImages)
                    {
                        startIndex -= numberOfSplitImages;
                    }
                    if (endIndex >= numberOfSplitImages)
                    {
                        endIndex -= numberOfSplitImages;
                    }
                    // The loop runs from startIndex up to but not including endIndex, so it draws
                    // 2 × half splits, which matches this width: splits 8, 9, 10 and 11, and 4 ×
                    // 300 = 1200 px in the example.
                    final int combinationWidth = numberOfSplitsForOneImagesHalf
                            * 2 * singleSplitImageSize.x;
                    final int combinationHeight = singleSplitImageSize.y;

                    FenraviaLog.i("combination: width: %d, height: %d",
                            combinationWidth, combinationHeight);

                    try
                    {

                        // needs to be mutable
                        Bitmap combination = Bitmap.createBitmap(combinationWidth,
                                combinationHeight, Bitmap.Config.ARGB_8888);

                        final Canvas comboImage = new Canvas(combination);

                        int counter = 0;
                        // counter gives the slot position in the combination, separate from the
                        // wrapped split index i.
                        for (int i = startIndex; i != endIndex; i = (i + 1)
                                % numberOfSplitImages)
                        {
                            final Bitmap split = BitmapFactory
                                    .decodeFile(activePanoramaPoint
                                            .getSavePicturesName(i));

                            // A split that won't decode becomes a NullPointerException, so the
                            // catch below logs it and the photo is not saved.
                            if (split == null)
                            {
                                FenraviaLog.w(
                                        "Problem with Bitmap %s, can't save photo!",
                                        activePanoramaPoint
                                                .getSavePicturesName(i));
                                throw new NullPointerException("cant load "
                                        + activePanoramaPoint
                                                .getSavePicturesName(i));
                            }

                            // Each split is drawn, scaled, into a slot the size of split 0 at
                            // position counter.
                            final Rect rect = new Rect(singleSplitImageSize.x
                                    * counter, 0, singleSplitImageSize.x
                                    * (counter + 1), singleSplitImageSize.y);
                            comboImage.drawBitmap(split, null, rect, null);

                            counter++;
                            // Recycled right after drawing, so only one split is held in memory at
                            // a time.
                            split.recycle();
                        }

                        final FenraviaSavePhotoTask fenraviaSavePhotoTask = new FenraviaSavePhotoTask(
                                null);
                        // addLogo's result replaces combination, and that result is what gets
                        // saved.
                        combination = fenraviaSavePhotoTask.addLogo(combination);
                        fenraviaSavePhotoTask.savePhotoToDisk(combination);
                    }
                    catch (final OutOfMemoryError e)
                    {
                        FenraviaBitmapManager.handleOutOfMemory(e);
                    }
                    catch (final NullPointerException e)
                    {
                        FenraviaLog.e(e, "", "");
                    }
                    // Reached after success, after an out-of-memory error and after a missing
                    // split, so the next capture is allowed again.
                    AppContext.instance().getAppState()
                            .setPhotoSaveProcessRunning(false);
                }

            };
            // Yaw is autoboxed to a Float, which doInBackground unboxes from params[0].
            bgTask.execute(yaw_deg, activePanoramaPoint);
        }
    }

    @Override
    public void notify(final FenraviaNotification notify)
    {

        // Dispatches by notification id. Sensor and panorama point events arrive only while the
        // observers added in startPanoramaView are registered.
        if (notify.getId().equals(AppState.exploreModeChangedEvent))
        {
            handleExporeMode();
        } else if (notify.getId().equals(AppState.rangeChangedEvent))
        {
            handleSelfieAndRange(!AppContext.instance().getAppState()
                    .isRangeFlagSet(AppState.FenraviaRange.OUT_OF_PANORAMA));
        } else if (notify.getId().equals(
                "currentPointOfInterestChangedEvent"))
        {
            handleCurrentPoi(notify);
        } else if (notify.getId().equals(
                "currentThemeChangedEvent"))
        {
            handleCurrentTheme();
        } else if (notify.getId().equals(
                "currentPanoramaPointChangedEvent"))
        {
            // Reloads the image and scale for the new point, then handles the location for it.
            activateInternal();
            handleLocationWithCurrentPanoramaPoint();
        } else if (notify.getId().equals(
                "sensorChangedEvent"))
        {
            final PanoramaPoint activePanoramaPoint = AppContext.instance()
                    .getCurrentPanoramaPoint();
            float pitch = 0;
            if (activePanoramaPoint != null)
            {
                pitch = activePanoramaPoint.getPitch();
            }

            // The sender of a sensor event is cast to FenraviaSensorEventListener to read pitch,
            // yaw and roll in radians.
            final FenraviaSensorEventListener sensorEventListener = (FenraviaSensorEventListener) notify
                    .getSender();
            handleHeadingChanged(activePanoramaPoint,
                    sensorEventListener.getPitch_rad(),
                    degreesToRadians(pitch), sensorEventListener.getYaw_rad(),
                    sensorEventListener.getRoll_rad());
        } else if (notify.getId().equals(CaptureImageCommand.COMMAND_ID))
        {
            // Captures are ignored outside panorama mode, although the command is observed
            // whenever the view is attached.
            if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA)
            {
                captureImage();
            }

        }
    }

    private void unregisterNotifications()
    {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications()
    {
        // Clears this view's registrations before adding the five events kept while attached; the
        // sensor and panorama point events are added separately, and only in panorama mode.
        unregisterNotifications();

        NotificationCenter.defaultCenter().addObserver(
                AppState.exploreModeChangedEvent, this);

        NotificationCenter.defaultCenter().addObserver(
                AppState.rangeChangedEvent, this);

        NotificationCenter.defaultCenter().addObserver(
                CaptureImageCommand.COMMAND_ID, this);

        NotificationCenter.defaultCenter().addObserver(
                "currentPointOfInterestChangedEvent", this);

        NotificationCenter.defaultCenter().addObserver(
                "currentThemeChangedEvent", this);
    }
}
