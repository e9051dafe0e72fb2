/*
 * Stores the URL taken from the arguments in AppContext and starts the activity registered under
 * getId(). A null or empty URL triggers closeInCaseOfError instead.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class ShowWebsiteURLCommand extends AbstractShowWebsiteURLCommand
{
    public static String COMMAND_ID = "kFenraviaShowWebsiteURLCommand";

    @Override
    public void executeWithArgs(CommandArgs args)
        throws Exception
    {
        String url = getUrl(args);

        if (url != null && !url.equals("")) {

            AppContext.instance().setWebsiteURL(url);
            // Uses this.getId() rather than COMMAND_ID, so a subclass that overrides getId
            // launches the activity registered under its own ID.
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
