/*
 * Command that is available only while the app context's decorating property singlePhotoOpen is
 * true and the base class also allows it. It listens for decoratingPropertyChangedEvent and calls
 * fireChanged on each one, so its availability is re-read whenever that property may have changed.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class CloseGallerySingleViewModeCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaCloseGallerySingleViewModeCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public CloseGallerySingleViewModeCommand() {
		super();
		NotificationCenter.defaultCenter().addObserver("decoratingPropertyChangedEvent", this);
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}	
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		// The base check runs first; the decorating property is read only if that check passes.
		return super.isAvailableWithArgs(args) && AppContext.getDecoratingProperty(AppContext.instance(), "singlePhotoOpen", false, Boolean.class);
	}
	
	

}
