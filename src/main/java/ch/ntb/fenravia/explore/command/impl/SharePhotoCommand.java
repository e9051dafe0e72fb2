/*
 * Makes photo sharing available only while decorating properties report a single photo open or
 * photos selected, and the base availability also holds. The constructor observes
 * decorating-property changes and calls fireChanged on each, so availability is re-queried. No
 * execution behaviour is defined here, so it comes from AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class SharePhotoCommand extends AbstractCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaSharePhotoCommand";

    public SharePhotoCommand()
    {
        NotificationCenter.defaultCenter().addObserver("decoratingPropertyChangedEvent", this);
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

        // Each property falls back to false when absent. With neither property set, the result is
        // false whatever the base check says.
        boolean isSingelPhotoOpen = AppContext.getDecoratingProperty(AppContext.instance(),
                "singlePhotoOpen", false, Boolean.class);

        boolean photoSelected =
                AppContext.getDecoratingProperty(AppContext.instance(), "photosSelected", false,
                        Boolean.class);

        return (isSingelPhotoOpen || photoSelected) && super.isAvailableWithArgs(args);
    }
}
