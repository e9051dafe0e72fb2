/*
 * Provides a command that opens the info-snow message screen whenever the data provider reports
 * messages. The constructor subscribes each instance to "messageApiProviderTextChangedEvent" on
 * the default notification center. Each notification recounts the provider's messages into
 * hasWarning, opens the message activity if there are any, and then calls fireChanged. The enabled
 * and available checks both read hasWarning, so the command stays off until a notification has
 * reported at least one message.
 */
package ch.ntb.fenravia.infosnow.command;

import android.app.Activity;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.impl.AbstractDataApiProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.infosnow.InfoSnowMessageActivity;

import java.io.InvalidObjectException;

public class OpenInfoSnowMessageCommand extends AbstractCommand implements Notifiable {
    public static String COMMAND_ID = "kFenraviaOpenInfoSnowMessageCommand";

    /**
     * Starts false and is only reassigned when the provider is an AbstractDataApiProvider, so with
     * any other provider the command never becomes enabled.
     */
    boolean hasWarning = false;

    public OpenInfoSnowMessageCommand() {
        NotificationCenter.defaultCenter().addObserver("messageApiProviderTextChangedEvent", this);
    }

    @Override
    public void notify(FenraviaNotification notify) {
        this.infoSnowMessageProviderFinishDownloading();
        // Runs after hasWarning has been recomputed, so whatever fireChanged triggers sees the new
        // state.
        this.fireChanged();
    }


    @Override
    public String getId() {
        return COMMAND_ID;
    }


    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        AppContext.instance().startActivityByID(getId());
    }


    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {
        return hasWarning;
    }
    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {
        return super.isAvailableWithArgs(args) && hasWarning;
    }


    public void infoSnowMessageProviderFinishDownloading() {
        IDataApiProvider provider = AppContext.instance().getDataApiProvider();
        // For any other IDataApiProvider type nothing happens and hasWarning keeps its previous
        // value.
        if (provider instanceof AbstractDataApiProvider) {
            AbstractDataApiProvider apiProvider = (AbstractDataApiProvider)provider;
            // For example, 0 messages gives false and 3 messages gives true.
            hasWarning = apiProvider.getMessages().size() > 0;
            if (hasWarning) {
                openMessageActivity();
            }
        }
    }

    private void openMessageActivity() {
        Activity activity = AppContext.instance().getCurrentActivity();
        // Skipped when there is no current activity or the message activity is already in front,
        // so a second copy is not opened on top of it.
        if (activity != null && !(activity instanceof InfoSnowMessageActivity)) {
            // The start is posted to the activity's UI thread, so it works whichever thread
            // delivered the notification.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppContext.instance().startActivityByID(OpenInfoSnowMessageCommand.this.getId());
                    } catch (InvalidObjectException exception) {
                        // The checked exception cannot leave Runnable.run, so it is only logged.
                        FenraviaLog.e(exception,"","");
                    }
                }
            });
        }
    }
}
