/*
 * A PoiInfoView for the map that switches between a layout with the POI image and one without, and
 * passes a height factor of 2 or 1 to an ItsMagicNTimesHeightRelativeLayout parent to match. init
 * looks up both layouts and the image-less title view by resource name, then sets this view's
 * visibility from whether a current point of interest exists. showPoi then chooses the layout from
 * the POI's image path.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.layout.ItsMagicNTimesHeightRelativeLayout;
import ch.ntb.fenravia.explore.ui.poi.PoiInfoView;

public class ItsMagicPoiInfoViewMap extends PoiInfoView {

    private static final String LAYOUT_FOR_POIS_WITH_IMAGE = "LayoutWithPoiImage";
    private static final String LAYOUT_FOR_POIS_WITHOUT_IMAGE = "LayoutWithoutPoiImage";
    private static final String TEXT_VIEW_POI_TITLE_FOR_NO_IMAGES_ID = "textViewPoiTitleWithoutPoiImage";

    /**
     * Height factors passed to the parent layout: 2 for POIs with an image, 1 for POIs without.
     */
    private static float heightWithImage = 2;
    private static float heightWithoutImage = 1;

    private RelativeLayout layoutForPoisWithImages;
    private RelativeLayout layoutForPoisWithoutImages;
    private TextView nameForPoisWithoutImages;

    public ItsMagicPoiInfoViewMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItsMagicPoiInfoViewMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItsMagicPoiInfoViewMap(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        textViewTitle.setTextColor(colorNormal);
        // Ids are resolved by name through the resource provider, so these names must match the
        // inflated layout.
        int layoutForPoisWithImagesID = getResourceProvider().getIdR(LAYOUT_FOR_POIS_WITH_IMAGE);
        layoutForPoisWithImages = (RelativeLayout)findViewById(layoutForPoisWithImagesID);
        int layoutForPoisWithoutImagesID = getResourceProvider().getIdR(LAYOUT_FOR_POIS_WITHOUT_IMAGE);
        layoutForPoisWithoutImages = (RelativeLayout)findViewById(layoutForPoisWithoutImagesID);
        int nameForPoisWithoutImagesID = getResourceProvider().getIdR(TEXT_VIEW_POI_TITLE_FOR_NO_IMAGES_ID);
        nameForPoisWithoutImages = (TextView)findViewById(nameForPoisWithoutImagesID);

        // Visibility is set here from whether AppContext holds a current point of interest when
        // init runs.
        if (AppContext.instance().getCurrentPointOfInterest() == null){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected void showPoi(PointOfInterest poi, boolean mangenta) {
        super.showPoi(poi, mangenta);
        if (getParent() instanceof ItsMagicNTimesHeightRelativeLayout){
            // A null or empty path counts as no image. That branch also copies the POI name into
            // the title view used when there is no image.
            if (poi.getImagePath() != null && !poi.getImagePath().equals("")){

                ((ItsMagicNTimesHeightRelativeLayout) getParent()).setnTimesHeight(heightWithImage);
                layoutForPoisWithImages.setVisibility(VISIBLE);
                layoutForPoisWithoutImages.setVisibility(GONE);
            } else {

                ((ItsMagicNTimesHeightRelativeLayout) getParent()).setnTimesHeight(heightWithoutImage);
                layoutForPoisWithImages.setVisibility(GONE);
                layoutForPoisWithoutImages.setVisibility(VISIBLE);
                nameForPoisWithoutImages.setText(poi.getName());
            }
        } else {
            // Without that parent no height factor is set. Only the image-less layout is hidden
            // here, and the image layout keeps whatever visibility it had.
            FenraviaLog.w("parent is not instance of ItsMagicNTimesHeightRelativeLayout, cant handle size changes!", "");
            layoutForPoisWithoutImages.setVisibility(GONE);
        }
    }
}
