/*
 * Swipe pager that lists the points of interest for the theme named by its attributes. init
 * applies the attributes first so the theme is known, then creates the list that the adapter
 * shares and fills it. updateModelItemsReferences refills that same list in place and notifies the
 * adapter.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;

import java.util.ArrayList;

public class PoiSwipePager extends AbstraceModelItemSwipePager {

	/**
	 * The list holding the pois shown in the pager.
	 */
	private ArrayList<PointOfInterest> pois;
	
	public PoiSwipePager(Context context) {
		super(context);
		
		init(null);
	}
	
	public PoiSwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		applyAttributes(attrs);
		
		//Set adapter (if activity is not FragementActivity Fragements won't work)
		Activity activity = AppContext.instance().getCurrentActivity();
		// The list must exist before the adapter is built, because the adapter keeps this same
		// reference.
		pois = new ArrayList<>();
		
		if(activity instanceof BaseFragmentActivity) {	
			adapter = new PoiSwipePageAdapter(((BaseFragmentActivity)activity).getSupportFragmentManager(), pois);
			setAdapter(adapter);
		} else {
			FenraviaLog.w("Current activity is NOT extended from BaseFragmentActivity");
		}
		
		updateModelItemsReferences();
	}
	
	@Override
	protected void updateModelItemsReferences() {
		// The list is cleared in place rather than replaced, so the adapter's reference keeps
		// seeing the new contents.
		pois.clear();
		Iterable<PointOfInterest> poisInModel = new ArrayList<>();
		// A null or empty theme leaves the pager empty and logs a warning.
		if(fenraviaTheme != null && !"".equals(fenraviaTheme)) {			
			poisInModel = AppContext.instance().getCurrentCustomer().getModel()
					.getPointOfInterestsForTheme(fenraviaTheme);
		} else {
			FenraviaLog.w("no theme specified");
		}
		if(poisInModel != null) {
			for(PointOfInterest poi : poisInModel) {
				pois.add(poi);
			}
		}
		
		// adapter is still null if init found no BaseFragmentActivity, so there is nothing to notify then.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public PointOfInterest getCurrentPoi() {
		// Requires at least one point of interest, since get throws on an empty list.
		return pois.get(getCurrentItem());
	}
}
