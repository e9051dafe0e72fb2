/*
 * Content command whose availability follows the "isSourceSelectionActiveKey" decorating property
 * on AppContext. It listens for decorating property changes and fires its change event on each
 * one, so views re-check availability. FrameTargetRouteOptionImageCommand reads the same key
 * negated, so at most one of the two frames is available at a time.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Command that provides the image name of the border frame for source route options.
 */
public class FrameSourceRouteOptionImageCommand extends AbstractCommand implements Notifiable {

    static public String COMMAND_ID = "kContentFrameSourceRouteOptionImageCommand";

    public FrameSourceRouteOptionImageCommand() {
        NotificationCenter.defaultCenter().addObserver("decoratingPropertyChangedEvent", this);
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs commandArgs) throws Exception {
        ;
    }

    @Override
    public boolean isContentProviderCommandOnly() {
        return true;
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs commandArgs) {
        // A missing property counts as false, so this frame stays unavailable until source
        // selection is switched on.
        boolean sourceSelectionActive = AppContext.getDecoratingProperty(AppContext.instance(), "isSourceSelectionActiveKey", false, Boolean.class);
        return super.isAvailableWithArgs(commandArgs) && sourceSelectionActive;
    }

    @Override
    public void notify(FenraviaNotification message) {
        // Every decorating property change triggers a refresh, not only changes to the selection
        // key.
        this.fireChanged();
    }

    @Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
