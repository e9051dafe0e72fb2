package ch.ntb.fenravia.explore.ui.map;

import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * @summary Interface to handle overlay view group over image view
 *
 */
public interface IMapViewOverlay {

	/**
	 * @summary Must respect the images scale factor which is got from the
	 * image view
	 * @param scalefactor
	 */
	void setScaleFactor(float scalefactor);
	
	/**
	 * Re-projects the existing points with the current image matrix. If optional, it may be
	 * skipped when there are many points.
	 */
	void updatePointPositionsAndRedrawView(boolean optional);
	
	/**
	 * Rebuilds the points from their source and redraws. The optional flag works the same way as
	 * above.
	 */
	void renewPointsAndRedrawView(boolean optional);
	
	/**
     * @summary Sets the image view whose image matrix is used for moving and scaling.
     * @param imageView
     */
    void setImageView(ImageView imageView);
    
    /**
     * @summary Forwards the touch event to the map view overlay, so the user can interact with the map and selects points 
     * @param event touch event from map view
     */
    void handleTouchEvent(MotionEvent event);
}
