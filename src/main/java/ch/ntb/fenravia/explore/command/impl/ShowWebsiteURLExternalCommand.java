/*
 * Opens the URL taken from the arguments outside the app by sending an android.intent.action.VIEW
 * intent from the current activity. A null or empty URL triggers closeInCaseOfError instead.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowWebsiteURLExternalCommand extends AbstractShowWebsiteURLCommand
{
    public static String COMMAND_ID = "kFenraviaShowWebsiteURLExternalCommand";

    @Override
    public String getId()
    {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args)
        throws Exception
    {
        String url = getUrl(args);

        if (url != null && !url.equals("")) {

            Activity currentActivity =  AppContext.instance().getCurrentActivity();
            
            // With no current activity, a non-empty URL is dropped without error and
            // closeInCaseOfError is not called.
            if (currentActivity != null) {
                
                // The intent action is written as a string literal; its value is the same as
                // Intent.ACTION_VIEW.
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                currentActivity.startActivity(browserIntent);
            }
        }
        else {

            closeInCaseOfError();
        }
    }
}
