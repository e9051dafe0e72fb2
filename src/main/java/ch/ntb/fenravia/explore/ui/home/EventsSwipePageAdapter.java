/*
 * Supplies one page fragment per event item to a swipe pager, each page showing the event's image,
 * title, date and city text, and left and right arrows. notifyDataSetChanged first computes a
 * single image height from the data and the display width. getItem then packs each item's values,
 * that height and first/last flags into the fragment's argument bundle. The nested fragment
 * rebuilds its page from that bundle alone in onCreateView. Arrow clicks don't change the page
 * themselves; they post a "SetCurrentItemEvent" notification carrying -1 or +1.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.event_item.IEventItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.FontTextView;

import java.util.List;

/**
 * The adapter for the current events.
 */
public class EventsSwipePageAdapter extends AbstractSwipePageAdapter {
	
	/**
	 * Image container height in pixels, the same for every page; it stays zero until
	 * notifyDataSetChanged first computes it.
	 */
	private int maxHeight;
	
	/**
	 * The data.
	 */
	private List<IEventItem> data;
	
	/**
	 * The path of the title text view layout name.
	 */
	private static final String TITLE_VIEW_LAYOUT_NAME = "title";
	
	/**
	 * The path of the date text view layout name.
	 */
	private static final String DATE_LAYOUT_NAME = "date";
	
	/**
	 * The path of the image view layout name.
	 */
	private static final String IMAGE_VIEW_LAYOUT_NAME = "image";
	
	/**
	 * The path of the left arrow view layout name.
	 */
	private static final String LEFT_ARROW_VIEW_LAYOUT_NAME = "leftArrow";
	
	/**
	 * The path of the right arrow view layout name.
	 */
	private static final String RIGHT_ARROW_VIEW_LAYOUT_NAME = "rightArrow";
	
	/**
	 * The path of the pager view layout name.
	 */
	private static final String PAGER_VIEW_LAYOUT_NAME = "event_pager_view";
	
	/**
	 * Constructs a new instance.
	 * @pre - No constraints.
   	 * @post - The new data was set.
   	 * 
   	 * @param fm The fragmentMnager to use for the fragments.
	 * @param data The data.
	 */
	public EventsSwipePageAdapter(FragmentManager fm, List<IEventItem> data) {
		super(fm);
		// The list is kept by reference, so getCount and getItem always read its current contents.
		this.data = data;
	}
	
	@Override
	public void notifyDataSetChanged(){		
		// The height is recomputed before calling super, so pages the pager creates again during
		// the refresh get the new value.
		int displayWidth = AppContext.instance().getDisplaySize().x;
		maxHeight = EventSwipePager.GetMaxHeight(data,displayWidth);
		FenraviaLog.d("EventsSwipePageAdapter notifyDataSetChanged");
		// A NullPointerException from the base refresh is only logged as a warning; the recomputed
		// maxHeight stays set.
		try {
			super.notifyDataSetChanged();
			} catch (NullPointerException e) {
				FenraviaLog.w("NullPointerException, PageAdapter");
			}
	}
	
	
	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		// An index past the end of the list returns a null fragment instead of throwing.
		if (data.size() > i) {
			IEventItem item = data.get(i);
			
			Bundle args = new Bundle();
			args.putString(DummyEventFragment.BITMAP_PATH, item.getBitmapPath());
			args.putString(DummyEventFragment.TITLE_PATH, item.getTitle());
			args.putString(DummyEventFragment.EVENT_LINK_PATH, item.getPostLink());
			args.putInt(DummyEventFragment.MAX_IMAGE_HEIGHT, maxHeight);
			
			//Set adapter id so that if fragment access adapter, the correct adapter can be found
			setAdapterId(args, this);
			
			//Set the date path
	        IResourceProvider rp = AppContext.instance().getResourceProvider();
			// Date and city are joined with no separator, so any spacing must already be part of
			// the two formatted strings.
			String date = item.getFormatedDate(rp) + item.getFormatedCity(rp);
			args.putString(DummyEventFragment.DATE_PATH, date);
			
			//Save if this is the first and/or last element
			boolean firstItem = false;
			boolean lastItem = false;
			// A one-item list sets both flags to true, which hides both arrows on its single page.
			if(i == 0) {
				firstItem = true;
			}
			if(i == data.size() - 1) {
				lastItem = true;
			}
			
			// The flags are stored as the strings "true" or "false" and read back with
			// Boolean.valueOf, so both sides must keep using strings.
			args.putString(DummyEventFragment.FIRST_ITEM_PATH, firstItem + "");
			args.putString(DummyEventFragment.LAST_ITEM_PATH, lastItem + "");
			
			fragment = new DummyEventFragment();
			fragment.setArguments(args);
		}

		return fragment;
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE makes the ViewPager treat every existing page as removed on each notify
		// and request it again through getItem.
		return POSITION_NONE;
	}
	
	/**
	 * Page fragment that takes all of its content from its arguments, so it can be recreated from
	 * the bundle alone.
	 */
	public static class DummyEventFragment extends FenraviaFragment {
		
		public static final String BITMAP_PATH = "bitmap_path";
		public static final String TITLE_PATH = "title_path";
		public static final String DATE_PATH = "date_path";
		public static final String EVENT_LINK_PATH = "event_link_path";
		public static final String FIRST_ITEM_PATH = "first_item_path";
		public static final String LAST_ITEM_PATH = "last_item_path";
		public static final String MAX_IMAGE_HEIGHT = "max_image_height";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			IResourceProvider resourceProvider = AppContext.instance().getResourceProvider();
			View rootView = inflater.inflate(resourceProvider.getLayoutRecourceId(PAGER_VIEW_LAYOUT_NAME), container, false);
			
			Activity activity = AppContext.instance().getCurrentActivity();
			// With no current activity, the inflated layout is returned without any content filled
			// in.
			if(activity != null) {
				Bundle args = getArguments();
				
				//Image
				ImageView imageView = (ImageView) rootView.findViewById(resourceProvider.getIdR(IMAGE_VIEW_LAYOUT_NAME));
				// One pixel is used when the bundle has no height entry.
				int  imageContainerHeight = 1;
				
				if(args.containsKey(MAX_IMAGE_HEIGHT))
					imageContainerHeight = args.getInt(MAX_IMAGE_HEIGHT);
				
				if(imageView != null) {
					imageView.getLayoutParams().height = imageContainerHeight;
				}
								
				if (args.containsKey(BITMAP_PATH) && imageView != null) {
					String bitmapPath = args.getString(BITMAP_PATH);
					// BitmapFactory.decodeFile returns null when the file is missing or can't be
					// decoded; the image view then stays empty at the container height.
					Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
					
					//Resize if bitmap is smaller than container size.
					if(bitmap != null){
						int bitmapHeight = bitmap.getHeight();
						// Images are only scaled up, never down; a 200x100 bitmap in a 300 px
						// container gets scale 3.0 and becomes 600x300, while taller bitmaps are
						// left as they are.
						if(bitmapHeight < imageContainerHeight){
							
							double heightScale = ((double) imageContainerHeight / bitmapHeight);
							
							int bitmapWidth  =  bitmap.getWidth();
							int bitmapNewWidth = (int) (bitmapWidth * heightScale);
							int bitmapNewHeight = (int) (bitmapHeight * heightScale);
							
							bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, false);
						}
	
						imageView.setImageBitmap(bitmap);
					}
				}
	
				//Title
				FontTextView titleView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(TITLE_VIEW_LAYOUT_NAME));
				if (args.containsKey(TITLE_PATH) && titleView != null) {
					String stationName = args.getString(TITLE_PATH);
					titleView.setText(stationName);
				}
				
	
				//Date
				FontTextView dateView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(DATE_LAYOUT_NAME));
				if (args.containsKey(DATE_PATH) && dateView != null) {
					String dateText = args.getString(DATE_PATH);
					dateView.setText(dateText);
				}
				
	
				//Arrows
				boolean firstItem = Boolean.valueOf(args.getString(FIRST_ITEM_PATH));
				boolean lastItem = Boolean.valueOf(args.getString(LAST_ITEM_PATH));
				
				ImageView leftArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(LEFT_ARROW_VIEW_LAYOUT_NAME));
				ImageView rightArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(RIGHT_ARROW_VIEW_LAYOUT_NAME));
				
				if(leftArrow != null){
					if(firstItem) {
						leftArrow.setVisibility(View.INVISIBLE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
						leftArrow.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// This fragment is the sender and -1 is the page step; whoever
								// observes the notification moves the pager.
								NotificationCenter.defaultCenter().postNotification(DummyEventFragment.this, "SetCurrentItemEvent", -1);
							}
						});
					}
				}
				if(rightArrow != null){
					if(lastItem) {
						rightArrow.setVisibility(View.INVISIBLE);
					} else {
						rightArrow.setVisibility(View.VISIBLE);
						rightArrow.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Same notification as the left arrow, with a step of +1.
								NotificationCenter.defaultCenter().postNotification(DummyEventFragment.this, "SetCurrentItemEvent", 1);
							}
						});
					}
				}
			}

			return rootView;
		}
	}
}
