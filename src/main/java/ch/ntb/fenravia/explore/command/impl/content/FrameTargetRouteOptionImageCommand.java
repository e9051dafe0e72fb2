/*
 * Content command that is available only while the "isSourceSelectionActiveKey" decorating
 * property on AppContext is false. It mirrors FrameSourceRouteOptionImageCommand, so the two
 * frames never show together. Each decorating property change notification fires this command's
 * change event, so views re-check availability.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Command that provides the image name of the border frame for target route options.
 */
public class FrameTargetRouteOptionImageCommand extends AbstractCommand implements Notifiable {

    static public String COMMAND_ID = "kContentFrameTargetRouteOptionImageCommand";

    public FrameTargetRouteOptionImageCommand() {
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
        // target selection is active whenever source selection is not
        boolean targetSelectionActive = ! AppContext.getDecoratingProperty(AppContext.instance(), "isSourceSelectionActiveKey", false, Boolean.class).booleanValue();
        // With the property unset, the default false makes this command available, which is the
        // opposite of the source frame. The base class can still veto availability.
        return super.isAvailableWithArgs(commandArgs) && targetSelectionActive;
    }

    @Override
    public void notify(FenraviaNotification fenraviaNotification) {
        // This fires on any decorating property change, whichever key changed.
        this.fireChanged();
    }

    @Override
	public boolean isTrackingEnabled() {
		return false;
	}

}
