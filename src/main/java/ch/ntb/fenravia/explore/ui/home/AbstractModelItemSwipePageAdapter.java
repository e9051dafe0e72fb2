/*
 * Base adapter for pages built from a list of model objects: subclasses create
 * DummyModelItemFragment pages whose arguments Bundle carries a layout name, image path, default
 * image, title, text, maximum height and first/last flags. The fragment inflates the named layout
 * and fills each view for which both the view and its argument exist, skipping the rest. Its arrow
 * buttons post SetCurrentItemEvent with a step of -1 or +1, which the pager applies when the
 * fragment's adapter id matches its own adapter.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.FontTextView;

import java.util.List;

public abstract class AbstractModelItemSwipePageAdapter extends AbstractSwipePageAdapter
{
	/**
	 * May be null, in which case getCount reports zero pages; setFirstLastBools requires it to be
	 * non-null.
	 */
	private List<? extends Object> modelObjects;
	
	public AbstractModelItemSwipePageAdapter(FragmentManager fm, List<? extends Object> modelObjects) {
		super(fm);
		this.modelObjects = modelObjects;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Recomputed after every data change so that pages created afterwards can be given the
		// current tallest image height.
		maxBitmapHeight = this.getMaxBitmapHeight();
	}

	public int getCount() {
		return this.modelObjects == null ? 0 : this.modelObjects.size();
	}
	
	protected void setFirstLastBools(Bundle args, int i) {
		boolean firstItem = false;
		boolean lastItem = false;
		if(i == 0) firstItem = true;
		// With one item both flags are true, so the fragment hides both arrows.
		if(i == (this.modelObjects.size() - 1)) lastItem = true;
		
		// Flags travel as the strings "true"/"false" and are parsed back with Boolean.valueOf; an
		// absent key parses to false.
		args.putString(DummyModelItemFragment.FIRST_ITEM_PATH, ""+firstItem);
		args.putString(DummyModelItemFragment.LAST_ITEM_PATH, ""+lastItem);
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Reporting POSITION_NONE for every page makes the ViewPager discard and recreate all
	    // pages on notifyDataSetChanged, so changed data is redrawn.
	    return POSITION_NONE;
	}

	protected static final String IMAGE_CONTAINER_VIEW_LAYOUT_NAME = "image_container";
	protected static final String IMAGE_VIEW_LAYOUT_NAME = "image";
	protected static final String TITLE_VIEW_LAYOUT_NAME = "title";
	protected static final String TEXT_VIEW_LAYOUT_NAME = "text";

	/**
	 * Cached tallest image height, refreshed by notifyDataSetChanged from the subclass's
	 * getMaxBitmapHeight.
	 */
	protected int maxBitmapHeight; 
	protected abstract int getMaxBitmapHeight();
	
	public static class DummyModelItemFragment extends FenraviaFragment {

		// path for arguments
		public static final String LAYOUT_NAME = "layout_name";
		public static final String DEFAULT_IMAGE_NAME = "default_image_name";
		public static final String MAX_HEIGHT_PATH = "max_height_path";
		public static final String BITMAP_PATH = "bitmap_path";
		public static final String TITLE_PATH = "title_path";
		public static final String TEXT_PATH = "text_path";
		public static final String FIRST_ITEM_PATH = "first_item_path";
		public static final String LAST_ITEM_PATH = "last_item_path";
		
		private static final String LEFT_ARROW_VIEW_LAYOUT_NAME = "leftArrow";
		private static final String RIGHT_ARROW_VIEW_LAYOUT_NAME = "rightArrow";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// retrieve resource provider
			IResourceProvider resourceProvider = AppContext.instance().getResourceProvider();
			
			// get layout name
			Bundle args = getArguments();
			// Arguments are required here; the layout and every view id below are looked up by
			// name through the app's resource provider.
			String layoutName = args.getString(DummyModelItemFragment.LAYOUT_NAME);
			
			// inflate view
			View rootView = inflater.inflate(resourceProvider.getLayoutRecourceId(layoutName), container, false);

			
			if(rootView != null) { 
				
				// set image container view height to max bitmap height
				View imageContainerView = rootView.findViewById(resourceProvider.getIdR(IMAGE_CONTAINER_VIEW_LAYOUT_NAME));
				if(imageContainerView != null) {
					if(args.containsKey(DummyModelItemFragment.MAX_HEIGHT_PATH)) {
						int maxHeight = args.getInt(DummyModelItemFragment.MAX_HEIGHT_PATH); 
						// The container height is fixed to the shared maximum so all pages get the
						// same image area height.
						imageContainerView.getLayoutParams().height = maxHeight;
					}
				}
				
				
				
				// set bitmap to bitmap view
				ImageView bitmapView = (ImageView) rootView.findViewById(resourceProvider.getIdR(IMAGE_VIEW_LAYOUT_NAME)); 
				if( args.containsKey(DummyModelItemFragment.BITMAP_PATH) ) 
				{
					if(bitmapView != null) {
						String imagepath = args.getString(DummyModelItemFragment.BITMAP_PATH);
						
						// if the bitmap is missing load default bitmap
						if(	imagepath == null && 
								args.containsKey(DummyModelItemFragment.DEFAULT_IMAGE_NAME)) {
							
							Drawable bitmap = resourceProvider.getDrawableR(args.getString(DummyModelItemFragment.DEFAULT_IMAGE_NAME));
							bitmapView.setImageDrawable(bitmap);
							// else load bitmap from path
						} else {
							Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
							bitmapView.setImageBitmap(bitmap);
						}
						
						
						// set imageview to maximum height 
						if(args.containsKey(DummyModelItemFragment.MAX_HEIGHT_PATH)) {
							int maxHeight = args.getInt(DummyModelItemFragment.MAX_HEIGHT_PATH); 
							bitmapView.getLayoutParams().height = maxHeight;
						}
						
					}
				}
				
				
				// set title text
				FontTextView titleView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(TITLE_VIEW_LAYOUT_NAME)); 
				if( args.containsKey(DummyModelItemFragment.TITLE_PATH) ) 
				{
					if(titleView != null) {
					String stationName = args.getString(DummyModelItemFragment.TITLE_PATH);
					titleView.setText(stationName);
					}
				}
				
				
				
				// set description text
				FontTextView textView = (FontTextView) rootView.findViewById(resourceProvider.getIdR(TEXT_VIEW_LAYOUT_NAME)); 
				if( args.containsKey(DummyModelItemFragment.TEXT_PATH) ) 
				{
					if(textView != null) {
					String stationName = args.getString(DummyModelItemFragment.TEXT_PATH);
					textView.setText(stationName);
					}
				}
				
				
				
				
				// Arrow visibility follows the flags from setFirstLastBools: the first page hides
				// the left arrow, the last hides the right, and other pages wire a click that
				// posts a page step.
				boolean firstItem = Boolean.valueOf(args.getString(DummyModelItemFragment.FIRST_ITEM_PATH));
				boolean lastItem = Boolean.valueOf(args.getString(DummyModelItemFragment.LAST_ITEM_PATH));
				ImageView leftArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(LEFT_ARROW_VIEW_LAYOUT_NAME));
				ImageView rightArrow = (ImageView) rootView.findViewById(resourceProvider.getIdR(RIGHT_ARROW_VIEW_LAYOUT_NAME));
				
				if(leftArrow != null) {
					if(firstItem) {
						leftArrow.setVisibility(View.INVISIBLE);
					} else {
						leftArrow.setVisibility(View.VISIBLE);
						leftArrow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The fragment itself is the sender so the pager can compare its
								// stored adapter id with its own adapter; -1 moves one page back.
								NotificationCenter.defaultCenter().postNotification(
										DummyModelItemFragment.this, 
										AbstractSwipePageAdapter.SetCurrentItemEvent,
										-1);

							}
						});
					}
				}
				
				if(rightArrow != null) {
					if(lastItem) {
						rightArrow.setVisibility(View.INVISIBLE);
					} else {
						rightArrow.setVisibility(View.VISIBLE);
						rightArrow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// +1 moves one page forward.
								NotificationCenter.defaultCenter().postNotification(
										DummyModelItemFragment.this, 
										AbstractSwipePageAdapter.SetCurrentItemEvent,
										1);

							}
						});
					}
				}
				
				
				// Runs after all standard views are filled, letting subclasses attach extra
				// behaviour to the finished view.
				this.addCommandToView(rootView);
				
			}
			
			return rootView;
		}
		
		/**
		 * Empty hook; subclasses override it to add handlers to the inflated page.
		 */
		protected void addCommandToView(View rootView) {
			
		}
	}
}
