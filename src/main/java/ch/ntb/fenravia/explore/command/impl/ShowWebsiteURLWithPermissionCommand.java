/*
 * Runs ShowWebsiteURLCommand's execution, which starts the activity registered under this class's
 * own ID.
 */
package ch.ntb.fenravia.explore.command.impl;

public class ShowWebsiteURLWithPermissionCommand extends ShowWebsiteURLCommand
{
    public static String COMMAND_ID = "kFenraviaShowWebsiteURLWithPermissionCommand";

    @Override
    public String getId()
    {
        return COMMAND_ID;
    }

}
