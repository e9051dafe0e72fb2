/*
 * Pager of event items: it takes a provider's item list, sizes itself from the tallest image
 * scaled to screen width plus a description strip, and attaches an events adapter sharing that
 * list. Scrolling stores the page's event as the app's current event. When a provider finishes
 * downloading, the shared list is refilled in place on the UI thread, the adapter refreshed and
 * the height recomputed.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import ch.ntb.fenravia.base.event_item.CooalaEventsProvider;
import ch.ntb.fenravia.base.event_item.IEventItem;
import ch.ntb.fenravia.base.event_item.IEventProvider;
import ch.ntb.fenravia.base.event_item.IEventProviderDelegate;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.List;

public class EventSwipePager extends AbstractSwipePager implements IEventProviderDelegate, Notifiable {
	
	private final static String EVENT_TITLE_BAR_HEIGHT = "events_swipepager_info_description_height";
	
	/**
	 * The same list instance is handed to the adapter, so it is changed in place rather than
	 * replaced.
	 */
	private List<IEventItem> data;
	private int description_text_height;
	
	public EventSwipePager(Context context) {
		super(context);
		this.init();
	}

	public EventSwipePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}
	
	private void init() {
		  // Height of the text area under the image, added to the image height in setPagerHeight.
		  this.description_text_height = AppContext.instance().getResourceProvider().getDimenR(EVENT_TITLE_BAR_HEIGHT);
		  // This activity is cast to BaseFragmentActivity below to get its support fragment
		  // manager.
		  Activity activity = AppContext.instance().getCurrentActivity();

		  IEventProvider provider = new CooalaEventsProvider("","",null);

		  data = provider.getEventItems();

			// set the height of the view to the maximum picture height...
		  setPagerHeight();
		    
		    // swipe stuff
		  	adapter = new EventsSwipePageAdapter(((BaseFragmentActivity) activity).getSupportFragmentManager(), data);
			this.setAdapter(adapter);
			
			this.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageSelected(int pos) {
			    }
			    @Override
			    public void onPageScrollStateChanged(int pos) {
			    }
			    @Override
			    public void onPageScrolled(int pos, float arg1, int arg2) {
			        if (pos >= data.size()) {
			            return;
			        }
			        IEventItem eventItem = data.get(pos);
			        AppContext.instance().setCurrentEventItem(eventItem);
			    }
			});
		  
	}
	
	private void setPagerHeight() {
		  int screenWidth = AppContext.instance().getDisplaySize().x;

		  int maxHeight = GetMaxHeight(this.data, screenWidth);
		  // The image part never exceeds the screen width; e.g. tallest scaled image 810 on a 1080
		  // screen gives 810 plus the description height.
		  int imageHeigt = Math.min(maxHeight, screenWidth);
		  
		  // Layout params can still be absent during construction, so onWindowVisibilityChanged
		  // recomputes the height later.
		  if(this.getLayoutParams() != null) {
			  this.getLayoutParams().height = this.description_text_height + imageHeigt;	
		  }
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		setPagerHeight();
	}

	@Override
	public void cooalaEventProviderDelegateFinishDownloading(final IEventProvider provider, final boolean error, final ProgressBar bar) {
		Activity activity = AppContext.instance().getCurrentActivity();
		
		// With no current activity the downloaded items are not applied.
		if(activity != null) {

			activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	data.clear();
                	for(IEventItem item : provider.getEventItems()) {
                		data.add(item);
                	}
                	adapter.notifyDataSetChanged();
                	
                	setPagerHeight();
    				
                	if(bar != null) {
                		bar.setVisibility(View.GONE);
                	}
    			
                }
            });
			
		}

	}
	
	public static int GetMaxHeight(List<IEventItem> data, int screenWidth) {
		int maxHeight = 0;
		
		double screenWidthDouble = (double) screenWidth;
		
		for(IEventItem item : data) {
			
			BitmapFactory.Options opts = FenraviaBitmapManager.instance().getBitmapOptions(item.getBitmapPath());
			// Items whose bitmap options are unavailable are skipped; an empty list gives 0.
			if(opts != null) {
				int outheight = opts.outHeight;
				int outWidth = opts.outWidth;
				// Each image is scaled to screen width keeping its aspect ratio: an 800x600 image
				// on a 1080 screen gives scale 1.35 and height 810.
				double scale = screenWidthDouble / (double)outWidth;
				
				maxHeight = Math.max(maxHeight, (int) Math.round((double) outheight * scale));

			}
		
		}
		
		return maxHeight;
	}
	
}
