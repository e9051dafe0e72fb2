/*
 * Extends the swipe pager with model-status handling: while attached to a window it also listens
 * for "modelStatusChangedEvent" and asks subclasses to refresh their item references. It sizes
 * itself to its tallest page and can jump to a random page. Registration follows attach and
 * detach, so notifications arrive only in between.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;

import java.util.Random;

public abstract class AbstraceModelItemSwipePager extends AbstractSwipePager implements Notifiable
{
	protected String fenraviaTheme;

	public AbstraceModelItemSwipePager(Context context) {
		super(context);
	}

	public AbstraceModelItemSwipePager(Context context, AttributeSet attrs)
	{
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

	protected abstract void updateModelItemsReferences();

	/**
	 * Reads only the poiTheme attribute; the TypedArray is recycled in finally even if reading
	 * throws.
	 */
	protected void applyAttributes(AttributeSet attrs) {
		if (attrs != null)
		{
			TypedArray a =
					getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.ModelItemSwipePager);

			try
			{
				int n = a.getIndexCount();
				for (int i = 0; i < n; ++i)
				{
					int attr = a.getIndex(i);
					if (attr == R.styleable.ModelItemSwipePager_poiTheme)
					{
						fenraviaTheme = a.getString(R.styleable.ModelItemSwipePager_poiTheme);
					}
				}
			} finally
			{
				a.recycle();
			}
		}
	}

	/**
	 * Measures the pager with the height of its tallest child.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured with an unspecified height so it reports its natural height,
			// and the largest becomes an exact height for the pager.
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > height)
				height = h;
		}
		
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		
		} catch(IllegalStateException ex) {
			// If a child measure throws IllegalStateException, the incoming heightMeasureSpec is
			// kept unchanged and only a warning is logged.
			FenraviaLog.w("The application's PagerAdapter changed the adapter's contents without calling PagerAdapter#notifyDataSetChanged!");
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void notify(FenraviaNotification notify) {
		super.notify(notify);
		// The base notify has already handled paging and activity events; only the model status
		// event reaches the subclass hook.
		if (notify.getId().equals("modelStatusChangedEvent")) {
			this.updateModelItemsReferences();
		}
	}

	@Override
	protected void unregisterNotifications() {
		super.unregisterNotifications();
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	@Override
	protected void registerNotifications() {
		// Clearing first and then letting the base add its two events means all three
		// subscriptions are set up fresh on each attach.
		unregisterNotifications();
		super.registerNotifications();
		NotificationCenter.defaultCenter().addObserver("modelStatusChangedEvent", this);
	}


	/**
	 * set to a random station
	 */
	public void setToRandomTourTipp() {
		
		boolean successfullSetRandomNumber = false;
		int max = this.getAdapter().getCount(); 
		if(max > 0) {
			int min = 0;
			Random random = new Random();
			
			// Draws from 0 to count inclusive; only draws from 1 to count - 1 are applied, so with
			// 3 pages a draw of 1 or 2 selects that page and 0 or 3 falls back to page 0.
			int randomNumber = random.nextInt(max + 1 - min) + min;
			
			if(	randomNumber > 0 && 
					this.getAdapter() != null && 
					this.getAdapter().getCount() > randomNumber) {
			
				this.setCurrentItem(randomNumber);
				successfullSetRandomNumber = true;
				
			}
		}
		
		if(!successfullSetRandomNumber) {
			this.setCurrentItem(0);
		}
	}
}
