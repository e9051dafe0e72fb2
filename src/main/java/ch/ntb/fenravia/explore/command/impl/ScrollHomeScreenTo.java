/*
 * Records the command parameter as the layout ID to scroll the home screen to, then runs the
 * inherited execution; the command reports itself available for any arguments.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

public class ScrollHomeScreenTo extends AbstractCommand
{
    public static String COMMAND_ID = "kFenraviaScrollHomeScreenCommand";

    /**
     * Holds the parameter from the most recent execution and is null before the first one.
     */
    private String layoutToCallId;

    public String getLayoutToScrollId() {
        return layoutToCallId;
    }

    @Override
    public String getId() {
        return COMMAND_ID;
    }

    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {
        FenraviaLog.d("command parameter: " + args.getParameter());
        // Assigned before the inherited execution runs, so the new ID is already readable during
        // that call.
        layoutToCallId = args.getParameter();
        super.executeWithArgs(args);
    }

    @Override
    public boolean isAvailableWithArgs(CommandArgs args) {
        return true;
    }
}
