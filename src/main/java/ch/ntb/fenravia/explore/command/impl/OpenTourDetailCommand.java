package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The command to open the tour detail activity.
 * <p>
 * This class implements the command to open the tour detail activity. 
 */
public class OpenTourDetailCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenTourDetailCommand";
	/**
	 * Null means the tour tip is taken from the app context when availability is checked.
	 */
	private TourTip tourTip;
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext appContext = AppContext.instance();		
		// Passes the field only when it is set, otherwise the context's current tour tip is kept.
		if (tourTip != null) {
			appContext.setCurrentTourTip(tourTip);
		}
		appContext.setCurrentTourTipPoi(null);
		appContext.startActivityByID(getId());
	}
	
	/**
	 * Sets the tour tip.
	 * @param tourTip The current tour tip.
	 */
	public void setTourTip(TourTip tourTip) {
		this.tourTip = tourTip;
		// A new tip can change availability, so listeners are told to recheck.
		fireChanged();
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean result = false;
		
		if (super.isAvailableWithArgs(args)) {
			TourTip currentTourTip;
			
			// The tip set on this command takes precedence over the context's current tip.
			if (tourTip == null) {
				currentTourTip = AppContext.instance().getCurrentTourTip();
			}
			else {
				currentTourTip = tourTip;
			}
			// Requires a tip that contains only valid points of interest before the navigation
			// check.
			if ((currentTourTip != null) && 
				currentTourTip.getContainsOnlyValidPois()) {
				
				//available only if the tour tip contains only navigation points of interest
				result = currentTourTip.isContainsOnlyNavigationPois();
			}
		}		
		return result;
	}
}
