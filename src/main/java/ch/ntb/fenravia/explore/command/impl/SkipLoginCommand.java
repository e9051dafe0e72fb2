/*
 * Closes the soft keyboard and then opens the home activity, but only when the stored preferences
 * show the terms and conditions accepted. If they are not accepted, execution only closes the
 * keyboard. The constructor observes preference-change notifications and calls fireChanged on
 * each, so listeners re-query the command's state.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class SkipLoginCommand extends AbstractCommand
    implements Notifiable
{
    public static String COMMAND_ID = "kFenraviaSkipLoginCommand";

    public SkipLoginCommand()
    {
        NotificationCenter.defaultCenter().addObserver("preferencesChanged_FenraviaPreferences", this);
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        AppContext appContext = AppContext.instance();
        appContext.closeSoftKeyboard();

        // The acceptance flag is read at execution time, so a preference change just before
        // execution is honoured.
        if (appContext.getPreferences().isTermsAndConditionsAccepted()) {
            appContext.startHomeActivity();
        }
    }

    @Override
    public void notify(FenraviaNotification data) {
        fireChanged();
    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {

        // Always enabled, which replaces the base enabling rule; availability still comes from
        // AbstractCommand.
        boolean enabled = true;

        return enabled;
    }
}
