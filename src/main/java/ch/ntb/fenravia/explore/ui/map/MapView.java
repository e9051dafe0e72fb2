/*
 * Shows the current map image in an ImageView and lets the user pan it with one finger and
 * pinch-zoom it with two, by replacing the image view's matrix. Touch events flow from
 * onTouchEvent into doDrag or doZoom, which clamp the move against a drag limitation region or the
 * view centre and then tell every registered overlay to reposition its points. updateView builds
 * the initial fit-and-centre matrix when the map changes, when the image view's bounds change and
 * on the first real draw. Notifications from the NotificationCenter trigger map reloads and
 * user-location centring, and public helpers position the image on a point, a box or a set of
 * points of interest.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.MapViewCenterUserLocationCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.TouchCounter;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom layout that inflates map_view, finds its image view, text view and overlay children, and
 * owns the single image matrix that the drag, zoom, fit and centring methods all replace; overlays
 * get the image view and are told to redraw after each matrix change.
 */
public class MapView extends RelativeLayout implements Notifiable, View.OnLayoutChangeListener {

    private static final float BOX_LEFT_MARGIN_FACTOR = 0.0f;
    private static final float BOX_TOP_MARGIN_FACTOR = 0.0f;
    private static final float MAP_ZOOM_BOX_PADDING = 150.0f;
    /**
     * Resource name looked up through the app's resource provider in attachElements; when it
     * resolves to an id above zero, the activity view with that id bounds drag and zoom.
     */
    private static final String MAP_VIEW_DRAG_LIMITATION_REGION_NAME = "mapViewDragLimitationRegion";

    /**
     * Cleared on the first onDraw in which the image view has a non-zero width, so the fit in
     * updateView runs once with real sizes.
     */
    private boolean firstTimeDraw = true;

    private ImageView imageView;
    private TextView textView;

    private View dragLimitationRegion;

    private PointF touchDownPoint = new PointF();
    private PointF touchPreviousPoint = new PointF();
    private PointF touchCurrentPoint = new PointF();

    /**
     * Finger spacings in pixels during a pinch; doZoom receives current over previous spacing, so
     * 200 then 220 gives a step factor of 1.1.
     */
    private float touchDownSpacing = 1.0f;
    private float touchCurrentSpacing = 1.0f;
    private float touchPreviousSpacing = 1.0f;

    /**
     * Pinch centre set at ACTION_POINTER_DOWN and reused as the pivot for every zoom step until
     * the next second finger goes down.
     */
    private PointF midPoint = new PointF();

    /**
     * Gesture state: DRAG after the first finger, ZOOM after a second finger lands more than 10
     * pixels away, NONE after the last finger lifts.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Overlays collected from child views in attachElements; each receives matrix updates, the
     * scale factor, the image view and touch events.
     */
    private List<IMapViewOverlay> overlays = new ArrayList<IMapViewOverlay>();

    private boolean keepScalingValue = false;
    private boolean onDrawDone = false;
    /**
     * Set by setCenterToUserLocationAfterDraw; once true, each fit in updateView ends by centring
     * on the user location.
     */
    private boolean centerToUserLocationAfterDraw = false;

    /**
     * Extra pixels subtracted from the image view size when doZoom decides how far the map may
     * shrink; larger values allow zooming further out.
     */
    private float additionalDisplayHeight = 0.0f;
    private float additionalDisplayWidth = 0.0f;
    /**
     * Read from the followUserLocation XML attribute; when true, location change notifications and
     * each fit recentre the map.
     */
    private boolean followUserLocation = false;

    /**
     * Upper bound on the matrix scale, 10 unless the maxZoom XML attribute overrides it; doZoom
     * rejects steps above it and setBox clamps to it.
     */
    private float maxZoom = 10f;

    /**
     * isMoving turns true once a move passes the 5-pixel threshold or a pinch is active;
     * isMultitouch marks a gesture that had a second finger, so neither ends as a tap.
     */
    private boolean isMoving;
    private boolean isMultitouch;

    private TouchCounter touchCounter;

    // constructors
    public MapView(Context context) {
        super(context);
        initMapView(null);
    }
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView(attrs);
    }
    public MapView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initMapView(attrs);
    }

    // init 
    private void initMapView(AttributeSet attrs) {
        // Edit mode is the layout editor preview, where inflation and app singletons are skipped.
        if (!this.isInEditMode()) {
            applyAttributes(attrs);

            // A RelativeLayout skips onDraw by default; enabling drawing is what lets the
            // first-draw setup in onDraw run.
            this.setWillNotDraw(false);

            touchCounter = new TouchCounter(this, 3);

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true makes the map_view children part of this view,
            // where attachElements then finds them by tag.
            inflater.inflate(R.layout.map_view, this, true);
            attachElements();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!this.isInEditMode()) {
            // Registration happens on every attach and is undone in onDetachedFromWindow, so
            // notifications are handled while the view is attached.
            registerNotifications();
            attachElements();

            updateView();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!this.isInEditMode()) {
            // The drawable is dropped on detach; updateView sets it again from AppContext after
            // the next attach.
            imageView.setImageDrawable(null);
            unregisterNotifications();
            detachElements();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Set up the map once, on the first draw after the image view has been laid out.
        if(!this.isInEditMode()) {
            // Before layout the image view width is 0, and a fit computed then would get a scale
            // of 0 that falls back to 1; waiting for a real width gives the proper fit.
            if (imageView.getWidth() > 0) {
                if (firstTimeDraw) {
                    firstTimeDraw = false;
                    updateView();
                    onDrawDone = true;
                }
            }
        }
    }


    // Detects a touch motion event in the view bounds and initializes values to enable operations
    // of scale and dragging of mapView.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // The base handler's result is ignored; this method always returns true so it keeps
        // receiving the rest of each gesture.
        super.onTouchEvent(event);
        int action;

        // getX and getY without an index read the first pointer, so dragging follows the first
        // finger.
        touchCurrentPoint.set(event.getX(), event.getY());

        // Handle touch events here...
        action = event.getActionMasked();
        switch (action) {
        // Touch event for most right-bottom corner point or the one and only point.
        case MotionEvent.ACTION_DOWN:
            isMoving = false;
            // Down and previous points start equal so the first drag step has no jump.
            touchDownPoint.set(event.getX(),event.getY());
            touchPreviousPoint.set(event.getX(),event.getY());
            mode = DRAG;
            break;
            // Second touch event filling up the parameters for scaling of mapView (manage two points simultaneously).
        case MotionEvent.ACTION_POINTER_DOWN:
            isMultitouch = true;
            isMoving = false;

            // All three spacings start at the pinch width so the first zoom step compares against
            // the width at the pinch start.
            touchCurrentSpacing = touchPreviousSpacing = touchDownSpacing = calculateSpacing(event);
            calculateMidPoint(midPoint, event);
            touchDownPoint.set(midPoint.x,midPoint.y);
            touchPreviousPoint.set(midPoint.x,midPoint.y);
            // A spacing of 10 pixels or less keeps the mode at DRAG, so no zoom ratio is built
            // from such a small starting width.
            if (touchDownSpacing > 10f){
                mode = ZOOM;
            }
            break;
            // Motion event while dragging the mapView.
        case MotionEvent.ACTION_MOVE:
            // Movement starts when the first finger's distance from the view origin differs from
            // the down point's distance by more than 5 pixels; down at (100,0) and now at (106,0)
            // gives lengths 100 and 106, a difference of 6, so dragging begins. A pinch skips this
            // check.
            if (isMoving || (Math.abs(touchCurrentPoint.length() - touchDownPoint.length()) > 5f) || mode == ZOOM) {
                isMoving = true;

                if (mode == DRAG) {
                    doDrag();
                } else if (mode == ZOOM) {
                    touchCurrentSpacing = calculateSpacing(event);
                    // calculateSpacing returns 1.0 unless exactly two pointers are down, so after
                    // one finger lifts while the mode is still ZOOM this test fails and no zoom
                    // step runs.
                    if (touchCurrentSpacing > 5f) {
                        doZoom(touchCurrentSpacing / touchPreviousSpacing);
                        touchPreviousSpacing = touchCurrentSpacing;
                    }
                }

                // The previous point advances only when movement was applied, so the next drag
                // delta is measured from the last applied position.
                touchPreviousPoint.set(touchCurrentPoint);
            }
            // Overlays see every move event, whether or not the map itself moved.
            handleTouchOnOverlay(event);

            break;
            // Touch event for second point up.
        case MotionEvent.ACTION_POINTER_UP:
            if (isMoving) {
                // After a moving gesture, overlays reposition their points without a forced redraw
                // once the second finger lifts.
                doUpdatePointPositionsAndRedrawView(false);
            }
            break;
            // Touch event for most right-bottom corner point or the only point up.
        case MotionEvent.ACTION_UP:
            // A single-finger touch that never passed the movement threshold counts as a tap and
            // is forwarded to the overlays.
            if(!isMultitouch && !isMoving) {
                // handle touch on elements
                handleTouchOnOverlay(event);
            }

            // Resetting here makes the next ACTION_DOWN start a fresh gesture.
            isMultitouch = false;
            isMoving = false;
            mode = NONE;
            break;
        default:
            break;
        }

        return true;
    }

    // Changes the mapView matrix via touch events to drag the view
    // on the display.
    private void doDrag() {
        // Without a drawable there is no image extent to clamp against, so the drag is ignored.
        Drawable drawable = imageView.getDrawable();

        if(drawable != null) {
            // Get current matrix of mapView.
            Matrix savedMatrix = imageView.getImageMatrix();

            // Calculate movement values of point and in relation to view elements.
            float dx = touchCurrentPoint.x - touchPreviousPoint.x;
            float dy = touchCurrentPoint.y - touchPreviousPoint.y;

            // Check if drag is over boundaries of view.
            // Use region if defined
            // else use the center of the screen.
            int leftBorder = getWidth() / 2;
            // Without a region all four borders are the view centre, so the image can be dragged
            // until one of its edges reaches the centre but no further.
            int topBorder = getHeight() / 2;
            int rightBorder = leftBorder;
            int bottomBorder = topBorder;

            if(dragLimitationRegion != null) {
                int[] xy = new int[2];
                dragLimitationRegion.getLocationOnScreen(xy);

                // Borders come from the region's left, top, width and height as reported relative
                // to its parent.
                leftBorder = dragLimitationRegion.getLeft();
                topBorder = dragLimitationRegion.getTop();

                rightBorder = leftBorder + dragLimitationRegion.getWidth();
                bottomBorder = topBorder + dragLimitationRegion.getHeight();
            }

            float[] matrixValues = new float[]{ 0,0 }; // begin coords
            // Mapping the drawable's origin and its far corner through the matrix gives the
            // image's current on-screen left, top, right and bottom.
            savedMatrix.mapPoints(matrixValues);

            // save coords in standalone vars
            float left = matrixValues[0];
            float top = matrixValues[1];

            matrixValues = new float[]{ drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight() };
            savedMatrix.mapPoints(matrixValues);

            // save coords in standalone vars
            float right = matrixValues[0];
            float bottom = matrixValues[1];

            // Each check trims the step so an image edge stops exactly at its border: with
            // leftBorder 540, left 500 and dx 60, left plus dx is 560, so dx becomes 40 and the
            // left edge lands on 540. Left and top edges may not pass the left and top borders,
            // right and bottom edges may not pass inside the right and bottom borders.
            if (left + dx >= leftBorder){
                dx = leftBorder - left;
            }
            if (top + dy >= topBorder){
                dy = topBorder - top;
            }
            if (right + dx <= rightBorder){
                dx = rightBorder - right;
            }
            if (bottom + dy <= bottomBorder){
                dy = bottomBorder - bottom;
            }

            // Create new matrix from the current one as starting point.
            Matrix newMatrix = new Matrix();
            // The translation goes onto a copy, leaving the matrix returned by getImageMatrix
            // unchanged until setImageMatrix replaces it.
            newMatrix.set(savedMatrix);
            newMatrix.postTranslate(dx, dy);

            // Set new matrix on mapView.
            imageView.setImageMatrix(newMatrix);

            // A forced redraw keeps overlay markers in step with the map during the drag.
            doUpdatePointPositionsAndRedrawView(true);
        }
    }

    /**
     * Read on every zoom step through getMinDisplayedHeight, so a change affects the next pinch.
     */
    public void setAdditionalDisplayHeight(float height){
        this.additionalDisplayHeight = height;
    }

    public void setAdditionalDisplayWidth(float width){
        this.additionalDisplayWidth = width;
    }


    /**
     * Smallest width the zoomed image may shrink to: the image view width minus
     * additionalDisplayWidth.
     */
    private float getMinDisplayedWidth(){
        return imageView.getWidth() - this.additionalDisplayWidth;
    }

    private float getMinDisplayedHeight(){
        return imageView.getHeight() - this.additionalDisplayHeight;
    }


    // Changes the mapView matrix via touch events to zoom in or out at
    // the point of the image view.
    public void doZoom(float scale){
        // Scale is a step factor relative to the current zoom, as produced by the ratio of finger
        // spacings; 1 leaves the size unchanged.
        Drawable drawable = imageView.getDrawable();

        if(drawable != null) {
            // Copy the current matrix.
            Matrix newMatrix = new Matrix();
            newMatrix.set(imageView.getImageMatrix());

            // Reading MSCALE_X alone suffices because every matrix built in this class scales x
            // and y by the same amount.
            float currentScale = getScaleOfMatrix(newMatrix);

            // Calculate size for disallowing to zoom out smaller than the original image.
            float displayWidth = drawable.getIntrinsicWidth() * currentScale * scale;
            float displayHeight = drawable.getIntrinsicHeight() * currentScale * scale;

            float finalZoom = currentScale * scale;

            // If size was below minimum, allow changes only for zooming in.
            if (displayWidth < getMinDisplayedWidth() && displayHeight < getMinDisplayedHeight()) {
                scale = 1;
            }

            // A step that would exceed maxZoom is dropped entirely rather than clamped: at scale
            // 9.5 a step of 1.1 gives 10.45, so the scale stays 9.5.
            if (finalZoom>maxZoom){
                scale = 1;
            }


            // Check if zoom is over boundaries of view.
            // Use region if defined
            // else use the center of the screen.
            int leftBorder = getWidth() / 2;
            int topBorder = getHeight() / 2;
            int rightBorder = leftBorder;
            int bottomBorder = topBorder;

            if(dragLimitationRegion != null) {
                int[] xy = new int[2];
                dragLimitationRegion.getLocationOnScreen(xy);

                leftBorder = dragLimitationRegion.getLeft();
                topBorder = dragLimitationRegion.getTop();

                rightBorder = leftBorder + dragLimitationRegion.getWidth();
                bottomBorder = topBorder + dragLimitationRegion.getHeight();
            }

            // The border offsets are measured from the matrix before this step's scale and are
            // added after it.
            float dx = 0;
            float dy = 0;

            float[] matrixValues = new float[]{ 0,0 }; // begin coords
            newMatrix.mapPoints(matrixValues);

            // save coords in standalone vars
            float left = matrixValues[0];
            float top = matrixValues[1];

            matrixValues = new float[]{ drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight() };
            newMatrix.mapPoints(matrixValues);

            // save coords in standalone vars
            float right = matrixValues[0];
            float bottom = matrixValues[1];

            if (left + dx >= leftBorder){
                dx = leftBorder - left;
            }
            if (top + dy >= topBorder){
                dy = topBorder - top;
            }
            if (right + dx <= rightBorder){
                dx = rightBorder - right;
            }
            if (bottom + dy <= bottomBorder){
                dy = bottomBorder - bottom;
            }

            // Perform scale on the matrix using scale factor and midpoint.
            newMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            // Scaling pivots on the pinch midpoint, so the map spot under the fingers' centre
            // stays in place, and the translation from the border checks follows.
            newMatrix.postTranslate(dx, dy);
            // Set new matrix on mapView.
            imageView.setImageMatrix(newMatrix);

            // Overlays reposition their points and then receive the new scale.
            doUpdatePointPositionsAndRedrawView(true);
            setScaleOnOverlay();
        }

    }


    // Method calculates the Euclidian distance between two points.
    @SuppressLint("FloatMath")
    private static float calculateSpacing(MotionEvent event) {
        // Stays 1.0 unless exactly two pointers are present, which keeps spacing ratios finite
        // when only one finger is down.
        float value = 1.0f;
        try {
            if (event.getPointerCount() == 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                value = (float) Math.sqrt(x * x + y * y);
            }
        } catch(Throwable tr) {
            FenraviaLog.w(tr, "");
        }
        return value;
    }

    // Method calculates the midpoint between two points.
    private static void calculateMidPoint(PointF point, MotionEvent event) {
        // If reading pointer 1 throws, the error is logged and the midpoint keeps its previous
        // value.
        try {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch(Throwable tr) {
            FenraviaLog.e(tr, "");
        }
    }


    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only real bound changes of the image view refit the map and ask overlays to renew their
        // points; layout passes with unchanged bounds are ignored.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateView();
            doRenewPointsAndRedrawView(false);
        }
    }

    @Override
    public void notify(FenraviaNotification notify) {
        String notifyId = notify.getId();
        Object info = notify.getInfo();
        // When the info carries NotificationArgs, its id replaces the notification's own id for
        // dispatch.
        if(info instanceof NotificationArgs) {
            NotificationArgs args = (NotificationArgs)info;
            notifyId = args.getId();
            args.getArg();
        }

        try {
            // A map change refits the whole view, a location change recentres only when following
            // is enabled, and the centre command always recentres on the user.
            if (notifyId.equals("navigationContextCurrentMapChangedEvent")) {
                updateView();
            } else if (notifyId.equals("navigationContextCurrentUserLocationChangedEvent")) {
                followUserLocation();
            } else if (notifyId.equals(MapViewCenterUserLocationCommand.COMMAND_ID)){
                centerUserLocation();
            }
        } catch(Throwable t) {
            FenraviaLog.e(t, "");
        }
    }

    // Unregister for needed notifications.
    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    // Register for needed notifications.
    private void registerNotifications() {
        // Removal runs before the three adds, so each attach starts from the same state that
        // detach leaves.
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver("navigationContextCurrentMapChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("navigationContextCurrentUserLocationChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(MapViewCenterUserLocationCommand.COMMAND_ID, this);
    }

    // Apply custom attributes from xml-file
    private void applyAttributes(AttributeSet attrs) {
        if(attrs != null) {
            // The loop visits only attributes set in XML; the others keep their field defaults.
            TypedArray typedArray = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.MapView);

            try {
                int n = typedArray.getIndexCount();

                for (int i = 0; i < n; i++) {
                    int attr = typedArray.getIndex(i);
                    if(attr == R.styleable.MapView_followUserLocation) {
                        this.followUserLocation = typedArray.getBoolean(R.styleable.MapView_followUserLocation, false);
                    } else if(attr == R.styleable.MapView_maxZoom) {
                        this.maxZoom = typedArray.getFloat(R.styleable.MapView_maxZoom, maxZoom);
                    }
                }
            }
            finally {
                // recycle in finally releases the TypedArray even if reading an attribute fails.
                typedArray.recycle();
            }
        }
    }

    /**
     * The contains check keeps an overlay from being listed twice when attachElements meets it
     * again.
     */
    private void addMapOverlay(IMapViewOverlay overlay) {
        if(!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
    }

    /**
     * forceRedraw is true during drags and zoom steps, false after a gesture ends or when
     * positioning from code.
     */
    private void doUpdatePointPositionsAndRedrawView(boolean forceRedraw) {
        for(final IMapViewOverlay o : overlays) {
            o.updatePointPositionsAndRedrawView(forceRedraw);
        }
    }

    /**
     * Called after a fit in updateView or an image view bounds change, whereas the update variant
     * follows matrix-only changes.
     */
    private void doRenewPointsAndRedrawView(boolean forceRedraw) {
        for(final IMapViewOverlay o : overlays) {
            o.renewPointsAndRedrawView(forceRedraw);
        }
    }

    // Get scale value of a Matrix.
    private float getScaleOfMatrix(Matrix matrix){
        float[] values = new float[9];
        matrix.getValues(values);
        // Get x-value in array as scale value.
        return values[Matrix.MSCALE_X];
    }

    private void setScaleOnOverlay() {
        // Overlays receive the x scale of the current image matrix, the same value doZoom checks
        // against maxZoom.
        float scale = getScaleOfMatrix(imageView.getImageMatrix());

        for(IMapViewOverlay o : overlays) {
            o.setScaleFactor(scale);
        }
    }

    private void setImageOnOverlay() {
        for(IMapViewOverlay o : overlays) {
            o.setImageView(imageView);
        }
    }

    /**
     * Every overlay receives the event in list order.
     */
    private void handleTouchOnOverlay(MotionEvent event) {
        for(IMapViewOverlay o : this.overlays) {
            o.handleTouchEvent(event);
        }
    }

    private void attachElements() {
        // The drag limitation region is looked up in the activity's views, so it is only found
        // when the context is an Activity.
        if(this.getContext() instanceof Activity) {
            Activity activity = (Activity) this.getContext();

            int id = AppContext.instance().getResourceProvider().getIdR(MAP_VIEW_DRAG_LIMITATION_REGION_NAME);
            if (id > 0) {
                dragLimitationRegion = activity.findViewById(id);
            }
        }

        // Overlays that are direct children of this view are moved into the view tagged container;
        // once moved they are no longer direct children, so later calls find nothing to move.
        ViewGroup container = (ViewGroup)findViewWithTag("container");
        ArrayList<View> childrenToBeRemoved = new ArrayList<View>();

        for(int i = 0; i < this.getChildCount(); i++){
            View v = this.getChildAt(i);
            if(v instanceof IMapViewOverlay){
                childrenToBeRemoved.add(v);

            }
        }

        // Collecting first and moving afterwards keeps the child list unchanged while it is being
        // indexed.
        for(View v : childrenToBeRemoved) {
            if(v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }

            addMapOverlay((IMapViewOverlay)v);
            container.addView(v);
        }

        // The image view is looked up once, and the layout listener is added only at that moment.
        if (this.imageView == null) {
            this.imageView = (ImageView)findViewWithTag("imageView");
            if (imageView != null) {
                imageView.addOnLayoutChangeListener(this);
            }
        }

        if(textView == null) {
            textView = (TextView)findViewWithTag("textView");
        }
    }

    private void detachElements() {
        if(imageView != null) {
            imageView.removeOnLayoutChangeListener(this);
        }
    }

    // Resets map and elements.
    private void updateView(){
        if(!this.isInEditMode()) {
            try {
                // attachElements runs first because updateView is reached from notifications and
                // layout changes as well as from attach.
                attachElements();

                setImageOnOverlay();

                // With no current map the text view shows a fixed message in place of the image.
                if (!AppContext.instance().hasCurrentMap()) {
                    this.hideMap();

                    textView.setText("no map image defined");
                } else {
                    showMap();

                    // set textview content
                    textView.setText(AppContext.instance().getCurrentMap().getName());

                    String imgPath = AppContext.instance().getCurrentMap().getImagePath();
                    // A missing path or a file that IOService does not report as existing hides
                    // the image but leaves the map name visible.
                    if (imgPath == null || !IOService.defaultIO().exists(imgPath)) {
                        // hide map
                        this.hideMap();
                    } else {
                        // show map
                        Drawable d = AppContext.instance().getCurrentMapDrawable();

                        if (d != null) {
                            imageView.setImageDrawable(d);

                            float dWidth = d.getIntrinsicWidth();
                            float dHeight = d.getIntrinsicHeight();
                            float ivWidth = imageView.getWidth();
                            float ivHeight = imageView.getHeight();

                            // calculate init scale
                            float init_scale;
                            // keepScalingValue reuses the larger axis scale of the current matrix,
                            // or 1 if that is not positive.
                            if (keepScalingValue) {
                                float matrixValues[] = new float[9];
                                Matrix m = imageView.getImageMatrix();

                                m.getValues(matrixValues);
                                float sX = matrixValues[Matrix.MSCALE_X];
                                float sY = matrixValues[Matrix.MSCALE_Y];

                                if (Math.max(sX, sY) > 0){
                                    init_scale = Math.max(sX, sY);
                                } else {
                                    init_scale = 1f;
                                }
                            } else {
                                float scaleX = ivWidth / dWidth;
                                float scaleY = ivHeight / dHeight;

                                // keep dWidth/dHeight ratio
                                if (Math.max(scaleX, scaleY) > 0){
                                    init_scale = Math.max(scaleX, scaleY);
                                } else {
                                    init_scale = 1f;
                                }
                            }

                            Matrix initmatrix = new Matrix();
                            initmatrix.postScale(init_scale, init_scale, 0.0f, 0.0f);
                            imageView.setImageMatrix(initmatrix);

                            dWidth *= init_scale;
                            dHeight *= init_scale;

                            // center image
                            float leftTrans = ivWidth / 2f - dWidth / 2;
                            // For that example the centring offsets are 540 minus 1920, or -1380,
                            // horizontally and 960 minus 960, or 0, vertically.
                            float topTrans = ivHeight / 2f - dHeight / 2;

                            // apply trans
                            initmatrix.postTranslate(leftTrans, topTrans);
                            // The same Matrix object was already set once; setting it again after
                            // the translation applies the centred version.
                            imageView.setImageMatrix(initmatrix);

                            // Location centring runs after the fit, so it keeps the fitted scale
                            // and only moves the image.
                            if(this.centerToUserLocationAfterDraw){
                                this.centerUserLocation();
                            }

                            followUserLocation();
                            setScaleOnOverlay();

                        } else {
                            imageView.setImageDrawable(null);
                        }
                    }
                }

                // Overlays rebuild their points on every path, including when the map is hidden.
                doRenewPointsAndRedrawView(false);
            }
            catch(Throwable t) {
                // Any failure while reloading is logged and ends the update at the step where it
                // happened.
                FenraviaLog.e(t, "");
            }
        }
    }

    public void setImagePosition(MapPointEvaluated point, float ratioLeft, float ratioTop) {
        // Only a valid evaluated point positions the image; otherwise the matrix is left as it
        // was.
        if(point != null && point.isValid()) {
            setImagePosition(
                    point.getCalculatedLocation().getMapX(),
                    point.getCalculatedLocation().getMapY(),
                    ratioLeft,
                    ratioTop);
        }
    }

    /**
     * The box is in image coordinates; the current matrix is discarded, and the box centre goes to
     * the view centre at the largest scale at which the whole box fits, capped by maxZoom.
     */
    public void setBox(RectF box){
        // a box is something on the map in relative image coordinates with coord0|coord1

        float ivWidth = imageView.getWidth();
        float ivHeight = imageView.getHeight();

        float scaleX = ivWidth / box.width();
        float scaleY = ivHeight / box.height();
        // A 1000 by 2000 view and a 500 by 500 box give ratios 2 and 4, so the scale is 2. A box
        // with zero width or height divides to infinity, so a single point is shown at maxZoom.
        float scale = Math.min(scaleX, scaleY);
        FenraviaLog.d("scale: " + scale);

        if(scale > this.maxZoom) {
            scale = this.maxZoom;
        }

        float transX = -(box.centerX() - (ivWidth / 2f));
        // For a box from (0,0) to (500,500) in that view, the box centre (250,250) is moved by
        // (250,750) onto the view centre (500,1000).
        float transY = -(box.centerY() - (ivHeight / 2f));

        Matrix newMatrix = new Matrix();
        newMatrix.postTranslate(transX, transY);
        // Translation comes first at scale 1, then scaling pivots on the view centre, so the
        // already-centred box stays centred.
        newMatrix.postScale(scale, scale, ivWidth / 2f, ivHeight / 2f);

        imageView.setImageMatrix(newMatrix);

        doUpdatePointPositionsAndRedrawView(false);
    }

    // X/Y is in relative image coordinates
    public void setImagePosition(float x, float y, float ratioLeft, float ratioTop) {
        // Ratios above 1 are read as percentages, so 50 becomes 0.5; exactly 1 stays a fraction.
        if(ratioLeft > 1.0f) {
            ratioLeft = ratioLeft / 100.0f;
        }
        if(ratioTop > 1.0f) {
            ratioTop = ratioTop / 100.0f;
        }

        Matrix newMatrix = new Matrix();

        // Get current scale factor of imageView.
        float matrixValues[] = new float[9];
        Matrix m = imageView.getImageMatrix();

        m.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        // Set scaling to same value as before.
        newMatrix.postScale(scaleX, scaleY, 0, 0);

        float ivWidth = imageView.getWidth();
        float ivHeight = imageView.getHeight();

        float[] coords = new float[] { x, y };

        newMatrix.mapPoints(coords);

        float matrixMappedX = coords[0];
        float matrixMappedY = coords[1];

        float offsetX = matrixMappedX;
        float offsetY = matrixMappedY;

        float translateX = ivWidth * ratioLeft - offsetX;
        // At scale 2 in a 1080 by 1920 view, point (100,300) maps to (200,600); with ratios 0.5
        // and 2/3 the target is (540,1280), so the translation is (340,680).
        float translateY = ivHeight * ratioTop - offsetY;

        // apply trans
        newMatrix.postTranslate(translateX, translateY);
        imageView.setImageMatrix(newMatrix);

        doUpdatePointPositionsAndRedrawView(false);
    }

    private void followUserLocation() {
        if(followUserLocation) {
            centerUserLocation();
        }
    }

    private void centerUserLocation() {
        // The user location is placed halfway across and two thirds down the image view.
        setImagePosition(AppContext.instance().getCurrentUserLocationInformation(), 0.5f, 2.0f / 3.0f);
    }

    private void showMap() {
        imageView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps both views laid out, so the image view's size stays available to later
        // fits.
        textView.setVisibility(View.INVISIBLE);
    }

    private void hideMap() {
        imageView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.VISIBLE);
    }


    public ImageView getImageView(){
        return imageView;
    }

    public void centerMapToPointOfInterestWithoutZoom(PointOfInterest poi){
        if (poi != null) {
            AppContext context = AppContext.instance();
            MapPointEvaluated p = context.getRoutingStrategy().evalPointOnMapAdvanced(poi);
            MapPoint location = p.getCalculatedLocation();

            if (location != null) {
                Matrix m = imageView.getImageMatrix();
                float scale = getScaleOfMatrix(m);

                // Visible width and height in image units at the current scale; setBox then
                // computes the same scale back, so only the position changes unless the scale
                // exceeds maxZoom.
                float width = imageView.getWidth()/scale;
                float height = imageView.getHeight()/scale;

                float cx = p.getCalculatedLocation().getMapX();
                float cy = p.getCalculatedLocation().getMapY();

                float xmax = cx + width/2f;
                float xmin = cx - width/2f;

                float ymax = cy + height/2f;
                float ymin = cy - height/2f;

                this.setBox(new RectF(xmin,ymin,xmax,ymax));
            }
        }
    }

    public void centerMapToPointOfInterests(List<PointOfInterest> pois){
        AppContext context = AppContext.instance();
        if (pois != null) {
            // Minimums start at Float.MAX_VALUE and maximums at 0, so the first located point sets
            // the minimums.
            float xmin = Float.MAX_VALUE;
            float xmax = 0;
            float ymin = Float.MAX_VALUE;
            float ymax = 0;

            if (pois.size() == 1) {
                MapPointEvaluated p = context.getRoutingStrategy().evalPointOnMapAdvanced(pois.get(0));
                MapPoint location = p.getCalculatedLocation();
                if (location != null) {
                    // single selction
                    float x = p.getCalculatedLocation().getMapX();
                    float y = p.getCalculatedLocation().getMapY();

                    // A single located point gives a zero-size box, which setBox shows at maxZoom.
                    xmax = xmin = x;
                    ymax = ymin = y;
                }
                else{
                    // Without a location the whole drawable is framed.
                    xmin = 0;
                    xmax = this.getImageView().getDrawable().getIntrinsicWidth();

                    ymin = 0;
                    ymax = this.getImageView().getDrawable().getIntrinsicHeight();
                }
            } else if (pois.size() > 1) {
                // multiselection
                float x;
                float y;

                for (PointOfInterest item : pois) {
                    MapPointEvaluated p = context.getRoutingStrategy().evalPointOnMapAdvanced(item);
                    MapPoint location = p.getCalculatedLocation();
                    if (location != null) {
                        x = location.getMapX();
                        xmax = Math.max(x,xmax);
                        xmin = Math.min(x, xmin);

                        y = location.getMapY();
                        ymax = Math.max(y,ymax);
                        ymin = Math.min(y, ymin);
                    }

                }
                // A minimum still at Float.MAX_VALUE means no point had a location, so the whole
                // drawable is framed instead.
                if (xmin == Float.MAX_VALUE) {
                    xmin = 0;
                    xmax = this.getImageView().getDrawable().getIntrinsicWidth();

                    ymin = 0;
                    ymax = this.getImageView().getDrawable().getIntrinsicHeight();
                }
                // Minimums are kept at 0 or above, so the box never starts left of or above the
                // image origin.
                if (xmin < 0){
                    xmin = 0;
                }
                if (ymin < 0){
                    ymin = 0;
                }

            } else {
                // no selection => view whole world
                xmin = 0;
                // An empty list frames the whole drawable; a null list leaves the map unchanged.
                xmax = this.getImageView().getDrawable().getIntrinsicWidth();

                ymin = 0;
                ymax = this.getImageView().getDrawable().getIntrinsicHeight();
            }

            this.setBox(new RectF(xmin, ymin, xmax, ymax));
        }
    }

    /**
     * Becomes true once the first draw after layout has run updateView.
     */
    public boolean getOnDrawDone(){
        return onDrawDone;
    }

    /**
     * Takes effect on the next fit in updateView, which then centres on the user location; nothing
     * in this class clears the flag.
     */
    public void setCenterToUserLocationAfterDraw(){
        this.centerToUserLocationAfterDraw = true;
    }
}
