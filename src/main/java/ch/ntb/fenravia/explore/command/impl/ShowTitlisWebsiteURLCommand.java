/*
 * Stores the URL taken from the arguments in AppContext and starts the activity registered under
 * this command's ID, which can then read that URL. A null or empty URL instead triggers
 * closeInCaseOfError.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowTitlisWebsiteURLCommand extends AbstractShowWebsiteURLCommand
{
    public static String COMMAND_ID = "kFenraviaShowTitlisWebsiteURLCommand";

    @Override
    public void executeWithArgs(CommandArgs args)
        throws Exception
    {
        String url = getUrl(args);

        if (url != null && !url.equals("")) {

            // The URL is stored before the activity starts, so it is already set when that
            // activity launches.
            AppContext.instance().setWebsiteURL(url);
            AppContext.instance().startActivityByID(this.getId());
        }
        else {

            closeInCaseOfError();
        }
    }

    @Override
    public String getId()
    {
        return COMMAND_ID;
    }
}
