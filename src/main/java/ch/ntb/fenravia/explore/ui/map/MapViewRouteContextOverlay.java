/*
 * A bubble laid over the map above the current POI, showing its name, a route info field and a
 * start-navigation button. init inflates the layout named by the layoutName attribute and finds
 * child views by ids from the resource provider. It shows the bubble only when AppContext has a
 * current POI. Touch, redraw, renew and layout changes all end in setContextOverlayPosition, which
 * maps the POI through the image view's matrix and does nothing until setImageView has been
 * called. Notifications toggle visibility, recolour the info field and keep the bottom line in
 * step with the button, while the view is attached.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.CloseRouteContextViewCommand;
import ch.ntb.fenravia.explore.command.impl.content.CurrentRouteDistanceTextCommand;
import ch.ntb.fenravia.explore.command.impl.content.CurrentRouteDurationTextCommand;
import ch.ntb.fenravia.explore.command.ui.CommandImageButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.FontTextView;

/**
 * Overlay of showing context menu for a route
 *
 */
public class MapViewRouteContextOverlay extends RelativeLayout implements IMapViewOverlay, Notifiable {
    /**
     * Resource name of the dimension read into fieldWidthHeight. getOverlayHeight and
     * getOverlayWidth use it as the size of one field in both directions.
     */
    private static final String ROUTE_CONTEXT_FIELD_WIDTH_HEIGHT = "route_context_field_width";
    private static final String ROUTE_CONTEXT_INFO_FIELD = "routeContextInfoField";
    private static final String ROUTE_CONTEXT_TRIANGLE_HEIGHT = "route_context_view_triangle_height";
    protected float scaleFactor = 1.0f;
    /**
     * Snapshot taken once in init. Later code reads the current POI from AppContext directly.
     */
    protected PointOfInterest currentPointOfInterest;
    protected ImageView imageView;
    IResourceProvider resourceProvider;
    ViewGroup layout;
    private CommandImageButton start_navigation_button;
    private View bottom_line_layout;
    /**
     * Set only by applyAttributes. That runs before init in the constructors that receive an
     * AttributeSet.
     */
    private String layoutName;
    private RelativeLayout routeContextinfoField;
    /**
     * Vertical gap in pixels that lifts the bubble above the POI marker. It defaults to 10 dp
     * converted to pixels.
     */
    private int bitmapHeight;
    private FontTextView selectedPOIName;
    /**
     * Both sizes stay zero until the last lines of init read them from resources, with 0 as the
     * fallback.
     */
    private int fieldWidthHeight = 0;
    private int triangleHeight = 0;


    public MapViewRouteContextOverlay(Context context) {
        super(context);
        init();
    }

    public MapViewRouteContextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // applyAttributes must come before init, because init inflates the layout named by
        // layoutName.
        applyAttributes(attrs);
        init();
    }

    public MapViewRouteContextOverlay(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
        init();
    }


    /**
     * Initialize the view
     */
    protected void init() {
        resourceProvider = getResourceProvider();


        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FenraviaLog.d("layoutName: " + layoutName);
        int layoutRecourceId = resourceProvider.getLayoutRecourceId(layoutName);

        // Passing true attaches the inflated views as children of this overlay, so the
        // findViewById calls below can reach them.
        layoutInflater.inflate(layoutRecourceId, this, true);


        bottom_line_layout = findViewById(resourceProvider.getIdR("bottom_line"));
        start_navigation_button = (CommandImageButton) findViewById(resourceProvider.getIdR("startNavigation"));

        int id = resourceProvider.getIdR("routeContextViewLayout");

        layout = (ViewGroup) findViewById(id);

        // The bubble is centred using its measured width and height, which are 0 before the first
        // layout. Repositioning after every layout pass keeps it aligned once real sizes exist.
        layout.addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                setPositionOfRouteContextView(null);
            }
        });

        currentPointOfInterest = AppContext.instance().getCurrentPointOfInterest();
        FenraviaLog.d("on create currentPointOfInterest: " + currentPointOfInterest);

        if (currentPointOfInterest != null) {
            layout.setVisibility(View.VISIBLE);
            // During construction imageView is still null, so this call returns without moving
            // anything. The layout listener and later redraws position the bubble.
            setContextOverlayPosition();
        } else {
            layout.setVisibility(View.GONE);
        }
        routeContextinfoField = ((RelativeLayout)findViewById(this.getResourceProvider().getIdR(ROUTE_CONTEXT_INFO_FIELD)));
        // The default is already in pixels via dpToPx, the same unit getDimenR returns for a
        // defined dimension.
        bitmapHeight = resourceProvider.getDimenR("poi_bitmap_height", resourceProvider.dpToPx(10));

        setPositionOfRouteContextView(null);

        selectedPOIName = (FontTextView)findViewById(resourceProvider.getIdR("poiName"));

        updateGoField();

        fieldWidthHeight = AppContext.instance().getResourceProvider().getDimenR(ROUTE_CONTEXT_FIELD_WIDTH_HEIGHT, 0);
        triangleHeight = AppContext.instance().getResourceProvider().getDimenR(ROUTE_CONTEXT_TRIANGLE_HEIGHT, 0);

    }

    public int getOverlayHeight() {
        // The height is two fields plus the pointer triangle, and the width is three fields. For
        // example, a field of 40 and a triangle of 10 give 90 high by 120 wide.
        return fieldWidthHeight * 2 + triangleHeight;
    }

    public int getOverlayWidth() {
        return  fieldWidthHeight * 3;
    }

    private void updateGoField() {
        // The bottom line takes the same visibility as the start-navigation button. The button is
        // looked up in the same layout and is expected whenever the bottom line exists.
        if (bottom_line_layout != null) {
            int visibilityOfCommand = start_navigation_button.getVisibility();
            bottom_line_layout.setVisibility(visibilityOfCommand);
        }
    }


    /**
     * Add notification observers when attached to window
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNotifications();
        // Refreshed on attach because the button's visibility may have changed while the view was
        // detached.
        updateGoField();
    }

    /**
     * Remove notification observers when detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterNotifications();
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void handleTouchEvent(MotionEvent event) {
        // The touch position itself is not used. The bubble is simply re-centred over the current
        // POI.
        setPositionOfRouteContextView(event);
    }


    @Override
    public void updatePointPositionsAndRedrawView(boolean optional) {
        setPositionOfRouteContextView(null);
    }


    @Override
    public void renewPointsAndRedrawView(boolean optional) {
        setPositionOfRouteContextView(null);
    }


    @Override
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Configure the overlay through its attributes
     *
     * @param attrs the attributes
     */
    private void applyAttributes(AttributeSet attrs) {
        FenraviaLog.d("applyAttributes: " + attrs);

        // Obtain and assign attributes
        if (attrs != null) {
            // Only attributes present in the XML are iterated, and layoutName is the only one
            // read. recycle in finally returns the TypedArray even if reading fails.
            TypedArray a = getRootView().getContext().obtainStyledAttributes(
                    attrs, R.styleable.MapViewRouteContextOverlay);
            try {
                int length = a.getIndexCount();
                for (int i = 0; i < length; i++) {
                    int attr = a.getIndex(i);
                    switch (attr) {
                        case R.styleable.MapViewRouteContextOverlay_layoutName:
                            layoutName = a
                                    .getString(R.styleable.MapViewRouteContextOverlay_layoutName);
                            break;
                    }
                }
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Set the position of the context overlay menu
     */
    private void setContextOverlayPosition() {
        if (imageView != null) {
            // Center context over current show poi
            Matrix matrix = imageView.getImageMatrix();
            AppContext instance = AppContext.instance();
            PointOfInterest poi = instance.getCurrentPointOfInterest();
            // A hidden bubble is not moved, and its name text is not updated.
            if (poi != null && layout.getVisibility() != View.GONE) {
                MapPoint mapPointPoi = instance.getMapPointPoi(poi);
                float mappedX = 0, mappedY = 0;
                // If the POI has no map point, the mapped position stays (0, 0). The bubble is
                // then placed relative to the view's top-left corner.
                if (mapPointPoi != null) {
                    float[] pointArray = {mapPointPoi.getMapX(),
                            mapPointPoi.getMapY()};
                    // mapPoints rewrites the array in place, turning map coordinates into view
                    // coordinates with the image's current zoom and pan.
                    matrix.mapPoints(pointArray);
                    mappedX = pointArray[0];
                    mappedY = pointArray[1];
                }
                int width = this.layout.getWidth();
                // Example: mapped (300, 500), width 200, height 120 and bitmapHeight 30 give x =
                // 300 - 100 = 200 and y = 500 - 120 - 30 = 350. width / 2 is integer division.
                layout.setX(mappedX - width / 2);
                int height = this.layout.getHeight();
                layout.setY(mappedY - height - bitmapHeight);
                if (selectedPOIName != null) {
                    selectedPOIName.setText(poi.getName());
                }
            }
        }
    }


    /**
     * Updates the position of the route context menu at touch event
     * If event = null, the context overlay is just updated
     *
     * @param event touch event
     */
    public void setPositionOfRouteContextView(MotionEvent event) {
        // Center context over current show poi
        setContextOverlayPosition();
    }


    /**
     * Set the route color
     */
    public void setRouteColor() {
        Route route = AppContext.instance().getCurrentRoute();
        if (route != null && routeContextinfoField != null) {
            // The info field's background takes the colour of the route's highest category.
            // Nothing changes without a current route or if the field was not found.
            routeContextinfoField.setBackgroundColor(getFenraviaConfiguration().getCategoryColor(route.getHighestCategory()));
        }
    }

    /**
     * Visits a layout
     *
     * @param visitor the map layout visitor
     */
    public void accept(BoundingBoxCalculatorVisitor visitor) {
        AppContext instance = AppContext.instance();
        PointOfInterest poi = instance.getCurrentPointOfInterest();
        // The image view's width is read before the POI check, so setImageView must have been
        // called before accept.
        float width = imageView.getWidth();
        if (poi != null) {
            visitor.visitRouteContextOverlay(layout,
                    instance.getMapPointPoi(poi), width);
        }
    }

    /**
     * @return The implementation of ResourceProvider
     */
    protected IResourceProvider getResourceProvider() {
        return AppContext.instance().getResourceProvider();
    }

    protected IFenraviaConfiguration getFenraviaConfiguration(){
        return AppContext.instance().getFenraviaConfiguration();
    }


    /**
     * @param notify the Fenravia notification
     */
    @Override
    public void notify(FenraviaNotification notify) {
        FenraviaLog.d("notify from %s", notify.getSender().toString());
        if (notify.getId().equals(CloseRouteContextViewCommand.COMMAND_ID)) {
            layout.setVisibility(View.GONE);

        } else if (notify.getId().equals(CurrentRouteDistanceTextCommand.COMMAND_ID) || notify.getId().equals(CurrentRouteDurationTextCommand.COMMAND_ID)) {
            setRouteColor();
        } else if (notify.getId().equals("currentRouteChangedEvent")) {

            updateGoField();
        } else if (notify.getId().equals(MapViewPoiOverlay.poiSelectedEvent)) {
            Object info = notify.getInfo();
            // The class must be exactly PointOfInterest, so a subclass instance does not match.
            if(info != null && info.getClass() == PointOfInterest.class ){
                PointOfInterest selectedPOI = (PointOfInterest)info;
                // This is a reference comparison. A bubble closed by the close command reappears
                // only when the tapped POI object is the current one, such as on a repeated tap.
                if(selectedPOI == AppContext.instance().getCurrentPointOfInterest() && layout.getVisibility() == View.GONE){
                    layout.setVisibility(View.VISIBLE);
                }
            }
        } else if (notify.getId().equals("currentPointOfInterestChangedEvent")) {
            // Visibility follows whether a current POI exists. Repositioning is left to the layout
            // listener and the redraw calls.
            if(AppContext.instance().getCurrentPointOfInterest() != null){
                layout.setVisibility(View.VISIBLE);
            }
            else{
                layout.setVisibility(View.GONE);
            }
        }


    }

    private void unregisterNotifications(){
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {
        // Existing registrations of this view are removed before the six ids are observed.
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(CloseRouteContextViewCommand.COMMAND_ID, this);
        NotificationCenter.defaultCenter().addObserver(CurrentRouteDistanceTextCommand.COMMAND_ID, this);
        NotificationCenter.defaultCenter().addObserver(CurrentRouteDurationTextCommand.COMMAND_ID, this);
        NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(MapViewPoiOverlay.poiSelectedEvent, this);
        NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
    }
}
