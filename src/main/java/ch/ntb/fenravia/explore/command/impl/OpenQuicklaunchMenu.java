package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * This class implements a command to open the quick launch menu.
 * <p>
 * The quick launch menu is a special pop up menu in the application. The
 * command is made available if the quick launch menu is not shown. In all 
 * other cases it has no availability.
 * To know if the quick launch menu is shown it uses the following call:
 * {@code AppContext.instance().getAppState().isMenuShown()}
 */
public class OpenQuicklaunchMenu extends AbstractCommand implements Notifiable {
	public static String COMMAND_ID = "kFenraviaOpenQuicklaunchMenuCommand";
	
	public OpenQuicklaunchMenu() {
		NotificationCenter notificationCenter = NotificationCenter.defaultCenter();
		// Availability depends on whether the menu is shown, so a change to it must trigger a
		// recheck.
		notificationCenter.addObserver("showMenuChangedEvent", this);
	}

	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		// The menu check runs before the base check, so the base check is skipped while the menu
		// is shown.
		return (!AppContext.instance().getAppState().isMenuShown()) && 
				(super.isAvailableWithArgs(args));
	}
	
}
