/*
 * Base for content commands whose values come from the loaded model. Each instance subscribes to
 * model status changes when it is built, and it fires its own change event on every such
 * notification.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public abstract class AbstractModelContentCommand extends AbstractCommand implements Notifiable {

    static public String COMMAND_ID = "kModelContentAbstractModelContentCommand";

    public AbstractModelContentCommand(){
        NotificationCenter.defaultCenter().addObserver("modelStatusChangedEvent", this);
    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs commandArgs) {
        return true;
    }

    @Override
	public boolean isContentProviderCommandOnly() {
		return true;
	}

    @Override
	public boolean isTrackingEnabled() {
		return false;
	}

    @Override
    public void notify(FenraviaNotification notify) {
        // The payload is ignored. Any status change makes subclasses re-check whether the model
        // status is SUCCEEDED the next time they are read.
        this.fireChanged();
    }

}
