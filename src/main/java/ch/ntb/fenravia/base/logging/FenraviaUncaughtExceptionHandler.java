package ch.ntb.fenravia.base.logging;

import ch.ntb.fenravia.base.io.IOService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught exception handler. It logs the crash through FenraviaLog.ue, so every
 * registered handler gets it, and a handler of its own writes it into a new file in the given
 * directory. Afterwards the exception is handed on to the handler that was the default before.
 */
public class FenraviaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String localPath;
    /**
     * The default handler at construction time, e.g. the one that ends the Android process. May be
     * null.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * @param localPath the directory the crash files are written to
     */
    public FenraviaUncaughtExceptionHandler(String localPath) {
        this.localPath = localPath;
        // Captured at construction, so crashes are handed on to whatever handler was the default
        // at that moment.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file handler is registered only for this one message, so it writes nothing but
        // crashes.
        CrashFileHandler crashFileHandler = new CrashFileHandler();
        FenraviaLog.registerHandler(crashFileHandler);
        FenraviaLog.ue(ex);
        FenraviaLog.unregisterHandler(crashFileHandler);

        // The crash is handed on only after the file is written, because the earlier handler may
        // end the process. Without an earlier handler the crashing thread simply ends here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Writes an uncaught exception with its stack trace into its own file, named after the time of
     * the crash, e.g. "2016-02-29_13-05-59-123.log". It writes at once on the calling thread,
     * because the process may end right after the handler returns.
     */
    private class CrashFileHandler extends FenraviaLog.AbstractFenraviaLogHandler {

        @Override
        public void ue(String tag, Throwable ue) {
            Date now = new Date();
            StringWriter stacktrace = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stacktrace);
            ue.printStackTrace(printWriter);
            printWriter.close();

            // A fixed locale keeps the digits of the timestamp and the file name the same on every
            // device.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN)
                    .format(now);
            // The milliseconds keep two crashes within one second apart. Two crashes in the same
            // millisecond go into one file, because the writer appends.
            String fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.GERMAN)
                    .format(now) + ".log";
            File file = new File(localPath, fileName);
            IOService.defaultIO().createNeededDirectories(file.getAbsolutePath());
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                // One record per crash: "ue", time, tag and stack trace, separated by comma and
                // tab. The stack trace itself spans several lines.
                writer.write(String.format("%s,\t%s,\t%s,\t%s\n", "ue", timeStamp, tag,
                        stacktrace.toString()));
                writer.flush();
                writer.close();
            } catch (Exception e) {
                // A failed write is only printed; the crash is still handed on afterwards.
                e.printStackTrace();
            }
        }
    }
}
