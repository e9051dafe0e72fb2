/*
 * Opens the map activity in one of four modes chosen by a string parameter, first setting the
 * context's theme, selected point of interest and shown way types. When invoked from the debug
 * commands screen, it also applies the default map theme and starts the activity. Availability
 * depends on the parameter and on the current point of interest. It is re-announced whenever the
 * context posts a point-of-interest or activity change, because the constructor subscribes the
 * command to both events.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.DebugCommandsActivity;
import ch.ntb.fenravia.explore.ui.PoiInMapActivity;

import java.util.Collections;

/**
 * The command to open the point of interest in map activity.
 * <p>
 * This class implements the command to open the point of interest in map activity. 
 * <p>
 * The parameter of the arguments is used to differentiate the behavior of the 
 * started activity: opened from home, from a specific point of interest, or
 * showing the lifts or the slopes from home. Other parameters are ignored.
 */
public class OpenPoiInMapCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaOpenPoiInMapCommand";
	private static String FROM_HOME = "1";
	private static String OPEN_POI_IN_MAP_FROM_SPECIFIC_POI = "2";
	private static String OPEN_POI_IN_MAP_FROM_HOME_LIFTS = "3";
	private static String OPEN_POI_IN_MAP_FROM_HOME_SLOPES = "4";

	/**
	 * Subscription happens on construction, so listeners learn of availability changes without the
	 * command polling the context.
	 */
	public OpenPoiInMapCommand() {
		NotificationCenter notificationCenter = NotificationCenter
				.defaultCenter();
		notificationCenter.addObserver(
				"currentPointOfInterestChangedEvent",
				this);
		notificationCenter.addObserver(
				"currentActivityChangedEvent", this);
	}

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext appContext = AppContext.instance();
		String parameter = (args != null) ? args.getParameter() : null;

		// A null or unknown parameter matches no branch and leaves the context untouched here.
		if ((args != null) && (parameter != null)) {
			if (parameter.equals(FROM_HOME)) {
				// Home mode applies the configured default map theme, empties the way-type list
				// and clears the selected point of interest.
				String themeName = appContext.getFenraviaConfiguration()
						.getPoiInMapDefaultTheme();
				FenraviaTheme theme = appContext.getCurrentCustomer().getModel()
						.getTheme(themeName);

				appContext.setCurrentMapWayTypes(Collections
						.emptyList());
				appContext.setCurrentTheme(theme);
				appContext.setCurrentPointOfInterest(null);
				appContext.startActivityByID(getId());
			} else if (parameter.equals(OPEN_POI_IN_MAP_FROM_SPECIFIC_POI)) {
				// Specific-point mode keeps the current point of interest, which
				// isAvailableWithArgs requires to be non-null, and only drops the theme.
				appContext.setCurrentTheme(null);
				appContext.startActivityByID(getId());
			} else if (parameter.equals(OPEN_POI_IN_MAP_FROM_HOME_LIFTS)) {
				FenraviaLog.d("Selected LIFTS from home view");
				// Lift and slope modes differ only in which way types of the current map are
				// shown; both clear the theme and the point of interest.
				appContext.setCurrentMapWayTypes(appContext.getCurrentMap()
						.getLifts(appContext.getFenraviaConfiguration()));
				appContext.setCurrentTheme(null);
				appContext.setCurrentPointOfInterest(null);
				appContext.startActivityByID(getId());
			} else if (parameter.equals(OPEN_POI_IN_MAP_FROM_HOME_SLOPES)) {
				FenraviaLog.d("Selected SLOPES from home view");
				appContext.setCurrentMapWayTypes(appContext.getCurrentMap()
						.getSlopes(appContext.getFenraviaConfiguration()));
				appContext.setCurrentTheme(null);
				appContext.setCurrentPointOfInterest(null);
				appContext.startActivityByID(getId());
			}
		}

		// Independent of the parameter: from the debug commands screen the default theme is
		// applied and the activity started, even if a branch above already started it; with no
		// parameter this is the only path that opens the map.
		if (appContext.getCurrentActivity() instanceof DebugCommandsActivity) {
			String themeName = appContext.getFenraviaConfiguration()
					.getPoiInMapDefaultTheme();
			FenraviaTheme theme = appContext.getCurrentCustomer().getModel()
					.getTheme(themeName);
			appContext.setCurrentTheme(theme);
			appContext.setCurrentPointOfInterest(null);
			appContext.startActivityByID(getId());
		}
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean result = false;

		if (super.isAvailableWithArgs(args)) {
			// Only specific-point mode is restricted. It needs a selected point of interest, a
			// current screen other than the map itself, and a point the customer model reports as
			// navigable. Any other parameter, or none, is available whenever the base check
			// passes.
			if ((args != null) && (args.getParameter() != null)
					&& (args.getParameter()
							.equals(OPEN_POI_IN_MAP_FROM_SPECIFIC_POI))) {
				AppContext appContext = AppContext.instance();

				if ((appContext.getCurrentPointOfInterest() != null)
						&& !(appContext.getCurrentActivity() instanceof PoiInMapActivity)) {
					result = appContext.getCurrentCustomer().getModel()
							.isPoiNavigable(
									appContext.getCurrentPointOfInterest(),
									getFenraviaConfiguration());
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Every subscribed event only tells listeners to re-query availability; the notification's
		// content is not read.
		fireChanged();
	}
}
