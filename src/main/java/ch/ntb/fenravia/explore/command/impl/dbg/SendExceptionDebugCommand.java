/*
 * Debug command that raises an uncaught NullPointerException on a separate Timer thread, with the
 * current time in its message. Because of this, the exception surfaces outside the thread that
 * executed the command.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.base.util.DateFormatter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;

import java.util.Timer;
import java.util.TimerTask;

public class SendExceptionDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugSendExceptionDebugCommand";

    /**
     * Timestamp pattern for the message: date, then time with milliseconds, then a numeric zone
     * offset such as +0100.
     */
    private final static String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // Overrides
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        TimerTask asyncTask = new TimerTask() {
            @Override
            public void run() {

                String todayStr = DateFormatter.UnixMsToDate(System.currentTimeMillis(), TIMESTAMP_FORMAT);
                throw new NullPointerException("Test Exception, kDebugSendExceptionDebugCommand, " + todayStr);
            }
        };

        Timer timer = new Timer();
        // A delay of 0 runs the task as soon as the Timer thread gets to it. Since the throw
        // happens there, executeWithArgs returns normally and the exception ends that Timer's
        // thread instead.
        timer.schedule(asyncTask, 0);


    }

    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {
        return true;
    }
    @Override
    public boolean isTrackingEnabled() {
        return false;
    }
}
