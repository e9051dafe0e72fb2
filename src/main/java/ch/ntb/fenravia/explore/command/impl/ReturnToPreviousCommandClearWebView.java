/*
 * Supplies only its own command ID; execution and availability are whatever AbstractCommand
 * provides.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class ReturnToPreviousCommandClearWebView extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaReturnToPreviousCommandClearWebView";

    @Override
    public String getId() {
        return COMMAND_ID;
    }

}
