/*
 * Opens the activity class that AppContext has registered under this command's ID, launched from
 * the current activity.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.app.Activity;
import android.content.Intent;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowGalleryCommand extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaShowGalleryCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) {

        Activity currentActivity =  AppContext.instance().getCurrentActivity();

        // With no current activity, nothing is started and no error is raised.
        if (currentActivity != null) {
            
            Class<? extends Activity> clazz = AppContext.instance().getActivityClass(COMMAND_ID);
            // The intent is built with the application context but started through the current
            // activity's startActivity.
            Intent intent = new Intent(currentActivity.getApplicationContext(), clazz);
            currentActivity.startActivity(intent);
        }
    }
}
