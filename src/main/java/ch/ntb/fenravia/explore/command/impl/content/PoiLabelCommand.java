/*
 * Provides the name of AppContext's current point of interest as its label, and an empty image
 * name. It is available only while a point of interest is set. It subscribes to point-of-interest
 * change notifications and fires its change event on each one, so bound views re-read label and
 * availability.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Command that provides the name of the current point of interest.
 */
public class PoiLabelCommand extends AbstractCommand implements Notifiable {

	static public String COMMAND_ID = "kContentPoiLabelCommand";

    public PoiLabelCommand() {
        NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
    }

	@Override
	public String getId() {
		return COMMAND_ID;
	}

    @Override
	public String getCommandImageNameWithArgs(CommandArgs commandArgs) {
        // Returns an empty string, not null, and ignores any image name the base class would give.
        String imageName = "";
		return imageName;
	}

	@Override
	public void executeWithArgs(CommandArgs commandArgs) throws Exception {
		;
	}

    @Override
    public boolean isContentProviderCommandOnly() { return true; }

    @Override
    public boolean isAvailableWithArgs(CommandArgs commandArgs) {
        // The null check comes first and short-circuits, so base availability is consulted only
        // when a point of interest exists.
        boolean available = AppContext.instance().getCurrentPointOfInterest() != null && super.isAvailableWithArgs(commandArgs);
        return available;
    }

    @Override
    public String getCommandLabelWithArgs(CommandArgs commandArgs) {
        String label = "";
        // Going through isAvailableWithArgs guards the getName call against a null point of
        // interest. When the base class reports the command unavailable, the label is empty too.
        if(isAvailableWithArgs(commandArgs)){
            label = AppContext.instance().getCurrentPointOfInterest().getName();
        }
        return label;
    }

    @Override
    public void notify(FenraviaNotification fenraviaNotification) {
        this.fireChanged();
    }

    @Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
