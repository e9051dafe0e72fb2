/*
 * ViewPager base that, while attached, listens on the default notification center for page-step
 * requests and activity changes. A step request moves the current page by the posted delta only
 * when it comes from a fragment tagged with this pager's adapter id; returning to the home
 * activity refreshes the adapter.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public abstract class AbstractSwipePager extends ViewPager implements Notifiable {
	
	/**
	 * Set by subclasses; notify uses it to match senders and to refresh pages.
	 */
	protected AbstractSwipePageAdapter adapter;
	
	public AbstractSwipePager(Context context) {
		super(context);
	}

	public AbstractSwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		if(notify.getId().equals(AbstractSwipePageAdapter.SetCurrentItemEvent)) {
			Object sender = notify.getSender();
			if(sender instanceof FenraviaFragment) {
				
				FenraviaFragment fragment = (FenraviaFragment) sender;
				// A fragment without a stored id yields 0, which matches only an adapter whose
				// hashCode is 0.
				int id = fragment.getAdapterId();
				int adaperId = adapter.hashCode();
				
				boolean currentAdapt = 
						adapter.getCount() > 0 &&
						id == adaperId;
				
				if(currentAdapt) {
					
					// The info is the Integer step posted by the fragment arrows, e.g. current
					// page 2 with delta -1 selects page 1.
					int delta = (Integer) notify.getInfo();
					this.setCurrentItem(this.getCurrentItem() + delta);
				}
				
			}
		} else if(notify.getId().equals("currentActivityChangedEvent")) {
			Activity activity = AppContext.instance().getCurrentActivity();
			
			if(	activity != null &&
				activity.getClass() == AppContext.instance().getHomeActivityClass()) {
				
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	protected void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	protected void registerNotifications() {
		// Clears this pager's subscriptions before adding both events.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(AbstractSwipePageAdapter.SetCurrentItemEvent, this);
		NotificationCenter.defaultCenter().addObserver("currentActivityChangedEvent", this);
	}


}
