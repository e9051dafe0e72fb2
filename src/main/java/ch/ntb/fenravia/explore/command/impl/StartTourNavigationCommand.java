package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Command that opens tour navigation for a tour tip, either the one set on this command or the
 * app's current one.
 */
public class StartTourNavigationCommand extends AbstractCommand implements Notifiable {
	
	/**
	 * Parameter value marking a start from the tour detail view; any other parameter, including
	 * null, takes the other path.
	 */
	private static final String START_TOUR_NAVIGATION_FROM_TOUR_DETAIL = "1";
	public static String COMMAND_ID = "kFenraviaStartTourNavigationCommand";
	private TourTip tourTip = null;

	public StartTourNavigationCommand() {
		NotificationCenter.defaultCenter().addObserver("currentTourTipChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
	}

	@Override
	public String getId() {
		return StartTourNavigationCommand.COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext appContext = AppContext.instance();
		// A true result stops here, so neither the current tour tip nor the navigation view
		// changes.
		boolean shouldBreak = appContext.getAppMaster().checkNavigationPreconditionsAndAskUserIfNeeded(this, args); 
		if (!shouldBreak) {
			// From the tour detail the current tour tip is already set, so it is kept; otherwise
			// the command's own tip replaces it when one is set.
			if (!START_TOUR_NAVIGATION_FROM_TOUR_DETAIL.equals(args.getParameter()) && tourTip != null) {
				appContext.setCurrentTourTip(tourTip);
			}
			// If no command is registered under this id, nothing opens and no error is raised.
			OpenTourNavigationCommand cmd = (OpenTourNavigationCommand) CommandService.defaultService().getCommand(OpenTourNavigationCommand.COMMAND_ID);
			if  (cmd != null) {
				cmd.executeWithArgs(new CommandArgs(this, null));
			}
		}
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean available = false;
		if (!super.isAvailableWithArgs(args)) {
			return available;
		}

		AppContext appContext = AppContext.instance();
		
		// From the tour detail only a current tour tip and a current route are required; the
		// content checks below are skipped.
		if (START_TOUR_NAVIGATION_FROM_TOUR_DETAIL.equals(args.getParameter())) {
			if (appContext.getCurrentTourTip() == null || appContext.getCurrentRoute() == null) { 
				// no current route or no current tour tip: this command is not available
				return available;
			}
		} else {
			// The tip set on this command takes precedence over the app's current tour tip.
			TourTip currentTourTip = (tourTip == null) ? appContext.getCurrentTourTip() : tourTip;
			if (currentTourTip != null) {
				// The tip must contain only valid POIs and be a theme trail; failing either hides
				// the command.
				boolean isContentConsistent = (currentTourTip.getContainsOnlyValidPois() && currentTourTip.isThemeTrail());
				if (!isContentConsistent) {
					return available;
				}
				if (currentTourTip.isContainsOnlyNavigationPois()) {
					// it's a theme trail and all POIs are associated with navigation points --> show
				} else {
					// it's a theme trail but not all POIs are associated with navigation points --> hide
					return available;
				}
			} else {
				// no current tour tip and no tourTip in this command --> hide
				return available;
			}
		}
		
		available = true;
		return available;
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}
	
	public void setTourTip(TourTip tourTip) {
		this.tourTip = tourTip;
	}
}
