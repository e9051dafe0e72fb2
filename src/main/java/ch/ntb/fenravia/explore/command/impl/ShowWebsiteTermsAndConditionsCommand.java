/*
 * Inherits all behaviour from AbstractShowWebsiteURLCommand and adds only its own command ID.
 */
package ch.ntb.fenravia.explore.command.impl;

public class ShowWebsiteTermsAndConditionsCommand extends AbstractShowWebsiteURLCommand
{
    public static String COMMAND_ID = "kFenraviaShowWebsiteTermsAndConditionsCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

}
