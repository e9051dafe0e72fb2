/*
 * Base fragment-state pager adapter that defines the paging event name and tags fragment arguments
 * with an adapter id.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class AbstractSwipePageAdapter extends FragmentStatePagerAdapter {
	public static final String SetCurrentItemEvent = "SetCurrentItemEvent";
	
	public AbstractSwipePageAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * The id is the adapter's hashCode, later matched by AbstractSwipePager.
	 */
	protected void setAdapterId(Bundle args, AbstractSwipePageAdapter adapter) {
		int adapterId = adapter.hashCode();
		
		args.putInt(FenraviaFragment.ADAPTER_ID, adapterId);
		
	}
}
