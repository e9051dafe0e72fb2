/*
 * Command available when a single photo is open or the photosSelected property is true, both read
 * from the app context's decorating properties, and the base check passes. It fires a change on
 * every decoratingPropertyChangedEvent, so its availability follows those properties. Execution is
 * inherited from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class DeletePhotoCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaDeletePhotoCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public DeletePhotoCommand() {
		NotificationCenter.defaultCenter().addObserver("decoratingPropertyChangedEvent", this);
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		
		boolean isSingelPhotoOpen = AppContext.getDecoratingProperty(AppContext.instance(), "singlePhotoOpen", false, Boolean.class);
		boolean photoSelected = AppContext.getDecoratingProperty(AppContext.instance(), "photosSelected", false, Boolean.class);
		
		// Either property being true is enough; if both are false, the command is unavailable and
		// the base class is not consulted.
		return (isSingelPhotoOpen || photoSelected) && super.isAvailableWithArgs(args);
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

}
