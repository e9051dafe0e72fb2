/*
 * Feeds tour tip pages to a swipe pager and computes one image height for all pages: the height of
 * the widest image, scaled so that its width matches the display width. getItem packs each tip's
 * image path, name, plain-text description, the shared height, its id and layout names into the
 * fragment arguments under string keys that match those used by PoiSwipePageAdapter. The nested
 * fragment looks the tip up by id and wires two command buttons: one that starts tour navigation,
 * shown only when the command reports it is available, and one that opens the tip.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;

import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.command.impl.OpenTourTipCommand;
import ch.ntb.fenravia.explore.command.impl.StartTourNavigationCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.List;

public class TourTipSwipePageAdapter extends AbstractModelItemSwipePageAdapter {
	
	/**
	 * The data.
	 */
	private List<TourTip> tourTips;
	
	/**
	 * The path of the best of layout name.
	 */
	private static final String BEST_OF_PAGER_VIEW_LAYOUT_NAME = "tour_tip_pager_view";
	
	private static final String COMMAND_LAYOUT_NAME = "command_button";
	
	private static final String START_TOUR_NAVIGATION_COMMAND_LAYOUT_NAME = "command_button_tour_navigation";
	private static final String START_TOUR_NAVIGATION_TEXT_LAYOUT_NAME = "command_text_tour_navigation";
	private static final String START_TOUR_NAVIGATION_BACKGROUND_LAYOUT_NAME = "command_background_tour_navigation";
	
	private static final String DEFAULT_IMAGE_NAME = "img_platzhalter_tourtip";
	
	
	/**
	 * Constructs a new instance.
	 * @pre - No constraints.
   	 * @post - The new data was set.
   	 * 
   	 * @param fm The fragmentMnager to use for the fragments.
	 * @param tourTips The data.
	 */
	public TourTipSwipePageAdapter(FragmentManager fm, List<TourTip> tourTips) {
		super(fm, tourTips);
		
		this.tourTips = tourTips;
		
		// The height is computed here from the list's contents at construction.
		maxBitmapHeight = getMaxBitmapHeight();
	}
	
	
	@Override
	protected int getMaxBitmapHeight() {
		int maxHeight = 0;
		int maxWidth = 0;
		int width = 0;
		int height = 0;

		// The placeholder image's dimensions are read once, before the loop, and used for every
		// tip without an image path.
		BitmapFactory.Options defaultOps = FenraviaBitmapManager.instance().getBitmapOptionsR(DEFAULT_IMAGE_NAME);
		
		for(TourTip tourTip : tourTips) {
			width = 0;
			height = 0;
			if(tourTip.getImagePath() != null) {
				BitmapFactory.Options opts = FenraviaBitmapManager.instance().getBitmapOptions(tourTip.getImagePath());
				// When no options are returned the size stays 0x0, which can never become the
				// maximum.
				if(opts != null) {
					width = opts.outWidth;
					height = opts.outHeight;
				}
			} else {
				width = defaultOps.outWidth;
				height = defaultOps.outHeight;
			}
			// The height comes from the widest image, not the tallest, and on equal widths the
			// first one is kept; given 800x400 and 600x500, the result is 400.
			if(width > maxWidth) {
				maxWidth = width;
				maxHeight = height;
			}
		}
		
		
		//Correct max height. Return Scaled height mapping to device width.
		if(maxWidth != 0) {
			// With a display width of 1080 and a widest image of 800x400, the scale is 1.35 and
			// the height becomes 540, truncated to an int.
			double scaleFactor = (double) AppContext.instance().getDisplaySize().x / maxWidth;
			maxHeight = (int) ((double) maxHeight * scaleFactor);
		}
		
		// Returns 0 when no tip gave an image with a width.
		return maxHeight;
		
	}
	
	@Override
	public Fragment getItem(int i) {
		TourTip tourTip = tourTips.get(i);
		
		Bundle args = new Bundle();
		args.putString("bitmap_path", tourTip.getImagePath());
		args.putString("title_path", tourTip.getName());
		
        // Html.fromHtml returns styled text, and String.valueOf keeps only its characters, so the
        // page gets the description without markup.
        String htmlText = String.valueOf(Html.fromHtml(tourTip.getDescripion()));
		args.putString("text_path", htmlText);
		args.putInt("max_height_path", maxBitmapHeight);
		// Only the id is passed; the fragment fetches the tip from the current customer's model
		// when it builds its view.
		args.putInt(TourTipItemFragment.TOURTIP_ID, tourTip.getId());
		
		args.putString("default_image_name", DEFAULT_IMAGE_NAME);
		args.putString("layout_name", BEST_OF_PAGER_VIEW_LAYOUT_NAME);
		
		//Set adapter id so that if fragment access adapter, the correct adapter can be found
		setAdapterId(args, this);
		
		Fragment fragment = new TourTipItemFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	public static class TourTipItemFragment extends DummyModelItemFragment {
		
		public static final String TOURTIP_ID = "TOURTIP_ID";
		
		@Override
		protected void addCommandToView(View rootView){
			
			int tourtipId = getArguments().getInt(TOURTIP_ID);
			
			AppContext appContext = AppContext.instance();
			// The tip is looked up in the customer model that is current at view creation.
			TourTip tourtip = appContext.getCurrentCustomer().getModel().getTourTip(tourtipId);
			
			// Tour navigation
			View command = rootView.findViewById(appContext.getResourceProvider().getIdR(START_TOUR_NAVIGATION_COMMAND_LAYOUT_NAME));
			boolean commandAvailable = false;
			if(command instanceof ICommandView) {
				ICommandView commandView = (ICommandView) command;
				ICommand cmd =  commandView.getCommand();
				
				StartTourNavigationCommand startTourNavigationCommand = null;
				// A command already of the right type is reused; anything else is replaced. Either
				// way it is given this page's tip.
				if(cmd instanceof StartTourNavigationCommand) {
					startTourNavigationCommand = (StartTourNavigationCommand) cmd;
				}
				
				if(startTourNavigationCommand == null){
					startTourNavigationCommand = new StartTourNavigationCommand();
				}
				
				startTourNavigationCommand.setTourTip(tourtip);
				
				commandView.setCommand(startTourNavigationCommand);
				// Availability decides whether the navigation text and background are shown; when
				// no command view is found they stay hidden.
				commandAvailable = startTourNavigationCommand.isAvailableWithArgs(new CommandArgs(this, ""));
			}
			
			// GONE rather than INVISIBLE, so hidden elements take up no layout space.
			int visibility = View.GONE;
			
			if(commandAvailable){
				visibility = View.VISIBLE;
			}

			View text = rootView.findViewById(appContext.getResourceProvider().getIdR(START_TOUR_NAVIGATION_TEXT_LAYOUT_NAME));
			if(text != null){
				text.setVisibility(visibility);
			}
			
			View background = rootView.findViewById(appContext.getResourceProvider().getIdR(START_TOUR_NAVIGATION_BACKGROUND_LAYOUT_NAME));
			if(background != null){
				background.setVisibility(visibility);
			}
			
			
			
			// Tip info
			command = rootView.findViewById(appContext.getResourceProvider().getIdR(COMMAND_LAYOUT_NAME));
			if(command instanceof ICommandView) {
				ICommandView commandView = (ICommandView) command;
				
				ICommand cmd =  commandView.getCommand();
				
				OpenTourTipCommand openTourTipCommand = null;
				if(cmd instanceof OpenTourTipCommand) {
					openTourTipCommand = (OpenTourTipCommand) cmd;
				}
				
				if(openTourTipCommand == null){
					openTourTipCommand = new OpenTourTipCommand();
				}
				
				openTourTipCommand.setTourTip(tourtip);
				
				commandView.setCommand(openTourTipCommand);
			}
		}
		
	}
}
