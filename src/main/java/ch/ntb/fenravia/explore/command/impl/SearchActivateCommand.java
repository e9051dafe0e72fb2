/*
 * Supplies only its command ID, leaving execution and availability to AbstractCommand.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class SearchActivateCommand extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaSearchActivateCommand";

    @Override
    public String getId() {
        return COMMAND_ID;
    }
}
