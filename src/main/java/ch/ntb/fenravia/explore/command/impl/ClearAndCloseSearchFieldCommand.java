/*
 * Command whose availability tracks whether the search field holds text. It re-fires its change
 * signal on each search-field-emptiness event and reports itself unavailable while the app state
 * says the field is empty. Execution is inherited from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ClearAndCloseSearchFieldCommand extends AbstractCommand implements Notifiable {

	public static String COMMAND_ID = "kFenraviaClearAndCloseSearchFieldCommand";
		
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public ClearAndCloseSearchFieldCommand() {
		super();
		NotificationCenter.defaultCenter().addObserver("isSearchFieldEmptyChangedEvent", this);
	}
	
	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();	
		
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		boolean b = true;
		if (AppContext.instance().getAppState().isSearchFieldEmpty())
			b = false;
		
		// An empty field short-circuits to false; otherwise the base class's availability decides
		// the result.
		return !b ? false : super.isAvailableWithArgs(args);
		
	}
}
