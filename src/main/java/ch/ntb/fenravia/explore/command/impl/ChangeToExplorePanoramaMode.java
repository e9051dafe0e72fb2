/*
 * Switches the app state's explore mode from EXPLORE to PANORAMA, and keeps the command's
 * availability in step with the mode. The constructor subscribes to the explore-mode-changed event
 * on the default notification center. Each event then goes through notify to fireChanged, and
 * isAvailableWithArgs hides the command while PANORAMA is active.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

public class ChangeToExplorePanoramaMode extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaChangeToExplorePanoramaMode";	
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public ChangeToExplorePanoramaMode() {
		super();
		// Without this subscription, the command's availability would not be re-evaluated after a
		// mode switch.
		NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Every explore-mode event re-fires the change signal, whatever the notification carries.
		fireChanged();	
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) {
		if (AppContext.instance().getAppState().getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE) {
			AppContext.instance().getAppState().setCurrentExploreMode(AppState.ExploreModeStatus.PANORAMA);
		}
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		return AppContext.instance().getAppState().getCurrentExploreMode() != AppState.ExploreModeStatus.PANORAMA && super.isAvailableWithArgs(args);
	}
	

}
