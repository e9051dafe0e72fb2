package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The command to open the tour tip activity.
 * <p>
 * This class implements the command to open the tour tip activity. 
 */
public class OpenTourTipCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenTourTipCommand";
	private TourTip tourTip;
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		AppContext appContext = AppContext.instance();		
		// The selected point of interest and tour tip point are cleared, so the view opens with
		// none selected.
		appContext.setCurrentTourTip(tourTip);
		appContext.setCurrentPointOfInterest(null);
		appContext.setCurrentTourTipPoi(null);
		appContext.startActivityByID(getId());
	}
	
	/**
	 * Sets the tour tip.
	 * @param tourTip Tour tip to be set.
	 */
	public void setTourTip(TourTip tourTip) {
		// Unlike the tour detail command, this setter does not fire a change.
		this.tourTip = tourTip;
	}
}
