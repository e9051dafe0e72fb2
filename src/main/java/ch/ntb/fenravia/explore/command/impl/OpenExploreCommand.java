package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

/**
 * The command to open the explore activity.
 * <p>
 * This class implements the command to open the explore activity. It switches
 * the current theme to the default theme in the configuration and sets the
 * point of interest to null (no currently selected point of interest).
 */
public class OpenExploreCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaOpenExploreCommand";
	/**
	 * The parameter values are compared as strings; any other value leaves the explore mode
	 * unchanged.
	 */
	private static final String OPEN_EXPLORE_PANORAMA_MODE = "2";
	private static final String OPEN_EXPLORE_LIVE_MODE = "1";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext appContext = AppContext.instance();
		
		// The mode is set before the activity starts, so the activity sees the new mode when it
		// opens.
		if ((args != null) && (args.getParameter() != null)) {
			if(args.getParameter().equals(OPEN_EXPLORE_PANORAMA_MODE)) {
				AppContext.instance().getAppState().setCurrentExploreMode(AppState.ExploreModeStatus.PANORAMA);
			} else if(args.getParameter().equals(OPEN_EXPLORE_LIVE_MODE)) {
				AppContext.instance().getAppState().setCurrentExploreMode(AppState.ExploreModeStatus.EXPLORE);
			}
		}
		
		String defaultThemeName = appContext.getFenraviaConfiguration().getDefaultExploreTheme();
		// The theme is looked up by the configured name in the current customer's model, so a
		// customer and a configuration are needed.
		FenraviaTheme defaultTheme = appContext.getCurrentCustomer().getModel().getTheme(defaultThemeName);
		
		appContext.setCurrentTheme(defaultTheme);
		// Clearing the point of interest means the view opens with nothing selected.
		appContext.setCurrentPointOfInterest(null);
		appContext.startActivityByID(getId());
	}
}
