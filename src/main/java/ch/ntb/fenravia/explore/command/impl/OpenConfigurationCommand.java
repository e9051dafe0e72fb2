/*
 * Opens the configuration activity only after enough calls arrive close together. Each call
 * measures the time since the stored first click, then either counts the call or resets the count.
 * It starts the activity once the count reaches the build type's threshold minus one.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.Calendar;

/**
 * Open the configuration view. 
 * In release builds this command only opens the view after
 * several clicks within a short time.
 */
public class OpenConfigurationCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenConfigurationCommand";
	private static final double MAX_TIME_BETWEEN_CLICKS = 2.5;
	private static final int NUMBER_OF_CLICKS_TO_CHANGE_RELEASE = 5;
	private static final int NUMBER_OF_CLICKS_TO_CHANGE_DEBUG = 1;

	private static Calendar firstClick = Calendar.getInstance();
	/**
	 * Static, so the click streak is shared by every instance of this command.
	 */
	private static int numberOfClicks = 0;
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		Calendar now = Calendar.getInstance();
		// Measured against the stored first click before it may be replaced, so the 2.5 s window
		// runs from the start of the streak, not from the previous click.
		double delta_t = (now.getTimeInMillis() - firstClick.getTimeInMillis()) / 1000.0;
		FenraviaLog.d(COMMAND_ID + ": " + numberOfClicks + "/ " + delta_t + "s");
		
		if (numberOfClicks == 0) { //Set first click
			firstClick = now;
		}
		if (delta_t < MAX_TIME_BETWEEN_CLICKS) {
			numberOfClicks++;
		} else { //Reset numberOfClicks
			numberOfClicks = 0;
		}
		
		// Release threshold is 5-1=4: a click after a pause leaves the count at 0, and four more
		// within 2.5 s raise it to 4, so five clicks in all. Debug threshold is 0, so every call
		// opens the view.
		if (numberOfClicks >= (getNumberOfClicksToChange() - 1)) {
			AppContext.instance().startActivityByID(getId());
			numberOfClicks = 0;
		}
	}

	private int getNumberOfClicksToChange() {
		int clicksToChange = NUMBER_OF_CLICKS_TO_CHANGE_RELEASE;
		
		switch(AppContext.instance().getAppState().getAppBuildType()) {
		case RELEASE:
			
			break;
		case DEBUG:
			clicksToChange = NUMBER_OF_CLICKS_TO_CHANGE_DEBUG;
			break;
		}
		return clicksToChange;
	}
	
	@Override
	public String getCommandImageNameWithArgs(CommandArgs args) {
		return "";
	}
}
