package ch.ntb.fenravia.explore.ui.home;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.List;

/**
 * Pager adapter that builds one PoiItemFragment per point of interest in the shared list.
 */
public class PoiSwipePageAdapter extends AbstractModelItemSwipePageAdapter {
	
	/**
	 * The data.
	 */
	private List<PointOfInterest> pointOfInterests;
	
	/**
	 * The path of the pager view layout name.
	 */
	private static final String POI_PAGER_VIEW_LAYOUT_NAME = "poi_pager_view";
	
	private static final String COMMAND_LAYOUT_NAME = "command_button";
	
	private static final String DEFAULT_IMAGE_NAME = "img_teaser_ticket";
	
	
	
	/**
	 * Constructs a new instance.
	 * @pre - No constraints.
   	 * @post - The new data was set.
   	 * 
   	 * @param fm The fragmentMnager to use for the fragments.
	 * @param pointOfInterests The data.
	 */
	public PoiSwipePageAdapter(FragmentManager fm, List<PointOfInterest> pointOfInterests) {
		super(fm, pointOfInterests);
		
		this.pointOfInterests = pointOfInterests;
		
		// Computed once here; it is not recomputed when the list is later filled and the adapter
		// refreshed.
		maxBitmapHeight = getMaxBitmapHeight();
	}
	
	/**
	 * Determines the maximum height of all the images in the container.
   	 * @post The maximum image height of all the images in the contrainer is returned.
   	 * 
	 * @return The maximum height.
	 */
	@Override
	protected int getMaxBitmapHeight() {
		int maxHeight = 0;
		int maxWidth = 0;
		// Takes the height of the widest image, not the tallest one; POIs without an image use the
		// default image's size, and unreadable images count as 0x0.
		for(PointOfInterest pointOfInterest : pointOfInterests) {
			int width = 0;
			int height = 0;
			if(pointOfInterest.getImagePath() != null) {
				BitmapFactory.Options opts = FenraviaBitmapManager.instance().getBitmapOptions(pointOfInterest.getImagePath());
				if(opts != null) {
					width = opts.outWidth;
					height = opts.outHeight;
				}
			} else {
				BitmapFactory.Options defaultOps = FenraviaBitmapManager.instance().getBitmapOptionsR(DEFAULT_IMAGE_NAME);
				width = defaultOps.outWidth;
				height = defaultOps.outHeight;
			}
			if(width > maxWidth) {
				maxWidth = width;
				maxHeight = height;
			}
		}
		
		
		//Correct max height. Scale height to container height.
		if(maxWidth != 0) {
			// Scales that height to the display width. Example: widest image 800x600 on a 1080
			// pixel wide display gives 600 * 1.35 = 810.
			double scaleFactor = (double) AppContext.instance().getDisplaySize().x / maxWidth;
			maxHeight = (int) ((double) maxHeight * scaleFactor);
		}
		
		return maxHeight;
		
	}
	
	@Override
	public Fragment getItem(int i) {
		PointOfInterest pointOfInterest = pointOfInterests.get(i);
		
		Bundle args = new Bundle();
		// These keys must match what DummyModelItemFragment reads, as no shared constants are used
		// here.
		args.putString("bitmap_path", pointOfInterest.getImagePath());
		args.putString("title_path", pointOfInterest.getName());
		args.putInt(PoiItemFragment.POI_ID, pointOfInterest.getId());
		
		// The HTML description is reduced to plain text; a null or empty description becomes "".
		if(pointOfInterest.getDescripion() != null && !pointOfInterest.getDescripion().equals("")) {
			String htmlText = String.valueOf(Html.fromHtml(pointOfInterest.getDescripion()));
			args.putString("text_path", htmlText);
		} else {
			args.putString("text_path", "");	
		}
		 
		
		args.putInt("max_height_path", maxBitmapHeight);
		args.putString("default_image_name", DEFAULT_IMAGE_NAME);
		args.putString("layout_name", POI_PAGER_VIEW_LAYOUT_NAME);
		
		setFirstLastBools(args, i);
		
		//Set adapter id so that if fragment access adapter, the correct adapter can be found
		setAdapterId(args, this);

		
		Fragment fragment = new PoiItemFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	public static class PoiItemFragment extends DummyModelItemFragment {
		
		public static final String POI_ID = "poi_id";
		
		@Override
		protected void addCommandToView(final View rootView) {
			
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The POI is looked up by id from the current customer's model at click time,
					// then made current before the command runs.
					int poiID = getArguments().getInt(POI_ID);
					AppContext appContext = AppContext.instance();
					PointOfInterest poi = appContext.getCurrentCustomer().getModel().getPointOfInterest(poiID);
					appContext.setCurrentPointOfInterest(poi);
					
					View command = rootView.findViewById(appContext.getResourceProvider().getIdR(COMMAND_LAYOUT_NAME));
					if(command instanceof ICommandView) {
						ICommandView commandView = (ICommandView) command;
						
						//Execute command
						try {
							// Any exception from the command is logged and dropped so the click
							// cannot crash the page.
							commandView.getCommand().executeWithArgs(new CommandArgs(this, ""));
						} catch (Exception e) {
							FenraviaLog.e(e.toString());
						}
					}
					
				}
			});
			
		}
			
		
	}
}
