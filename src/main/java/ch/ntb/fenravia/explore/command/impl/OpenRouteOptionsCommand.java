package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The command to open the route options activity.
 * <p>
 * This class implements the command to open the route options activity. 
 * The route options activity is opened by this command in two different modes. 
 * If the command parameter is "OpenRouteOptionsNoDestination", the selected
 * point of interest is cleared and the default route option theme from the
 * configuration is set. In any other case the current theme is cleared.
 */
public class OpenRouteOptionsCommand extends AbstractCommand {

	public static String COMMAND_ID = "kFenraviaOpenRouteOptionsCommand";
	private static final String OPEN_ROUTE_OPTIONS_NO_DESTINATION = "OpenRouteOptionsNoDestination";

	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		
		// Only this exact, case-sensitive string selects the no-destination mode; null args take
		// the other branch.
		if ((args != null) && (args.getParameter() != null) && (args.getParameter().equals(OPEN_ROUTE_OPTIONS_NO_DESTINATION))){
			AppContext appContext = AppContext.instance();
			String themeName = appContext.getFenraviaConfiguration().getRouteOptionDefaultTheme();
			FenraviaTheme theme = appContext.getCurrentCustomer().getModel().getTheme(themeName);
			// The point of interest is cleared before the theme is set.
			appContext.setCurrentPointOfInterest(null);
			appContext.setCurrentTheme(theme);
			appContext.startActivityByID(getId());
		} else {
			AppContext appContext = AppContext.instance();
			// The selected point of interest is left as it is here.
			appContext.setCurrentTheme(null);
			appContext.startActivityByID(getId());
		}
	}
}
