/*
 * Swipe pager listing every tour tip of the current customer's model. init applies the attributes,
 * creates the list shared with the adapter and loads it; updateModelItemsReferences refills that
 * list in place. setToCurrentTourTipp moves to the position stored in the app context.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class TourTipSwipePager extends AbstraceModelItemSwipePager {

	
	private ArrayList<TourTip> tourTips;
	
	public TourTipSwipePager(Context context) {
		super(context);
		
		init(null);
	}
	
	public TourTipSwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		applyAttributes(attrs);
		
		//Set adapter (if activity is not FragementActivity Fragements won't work)
		Activity activity = AppContext.instance().getCurrentActivity();
		// Created before the adapter, which keeps this reference.
		tourTips = new ArrayList<>();
		
		if(activity instanceof BaseFragmentActivity) {	
			adapter = new TourTipSwipePageAdapter(((BaseFragmentActivity)activity).getSupportFragmentManager(), tourTips);
			setAdapter(adapter);
		} else {
			FenraviaLog.w("Current activity is NOT extended from BaseFragmentActivity");
		}
		
		updateModelItemsReferences();
	}
	
	@Override
	protected void updateModelItemsReferences() {
		// The list is cleared in place, so the adapter sees the new contents; unlike the POI
		// pager, no theme filter is applied.
		tourTips.clear();
		List<TourTip> tourtipsInModel = AppContext.instance().getCurrentCustomer().getModel().getTourTips();
		if(tourtipsInModel != null) {
			for(TourTip tourTip : tourtipsInModel) {
				tourTips.add(tourTip);
			}
		}
		
		// adapter is still null if init found no BaseFragmentActivity, so this call is then skipped.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setToCurrentTourTipp(){
		int pos = AppContext.instance().getCurrentTourTipPosition();
		
		// The position must be at least 1 and below the page count; 0, negative or out-of-range
		// values leave the current page unchanged.
		if (pos > 0 &&
				getAdapter() != null &&
				getAdapter().getCount() > pos){
			setCurrentItem(pos);
		}
	}
}
