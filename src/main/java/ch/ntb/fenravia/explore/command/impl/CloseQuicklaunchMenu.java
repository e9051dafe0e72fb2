/*
 * Command that is available only while the app state reports the menu as shown and the base check
 * passes. It observes showMenuChangedEvent and calls fireChanged on each, so its availability is
 * re-evaluated whenever the menu is shown or hidden. Execution is inherited from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class CloseQuicklaunchMenu extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaCloseQuicklaunchMenuCommand";
	@Override
	public String getId() {	
		return COMMAND_ID;
	}
	
	public CloseQuicklaunchMenu() {
		super();
		NotificationCenter.defaultCenter().addObserver("showMenuChangedEvent", this);
	}
	
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		return AppContext.instance().getAppState().isMenuShown() && super.isAvailableWithArgs(args);		
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
		
	}
	
	

}
