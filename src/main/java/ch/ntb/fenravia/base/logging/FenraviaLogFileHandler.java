package ch.ntb.fenravia.base.logging;

import ch.ntb.fenravia.base.io.IOService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * FileLogHandler that writes the messages away to files stored in the given path.
 */
public class FenraviaLogFileHandler extends FenraviaLog.AbstractFenraviaLogHandler {

    private File fileToWrite;
    private String fileName;
    /**
     * lock guards queue and is also the monitor the writer thread waits on.
     */
    private Object lock = new Object();
    private LinkedList<Record> queue;
    private LogFileThread logFileThread;

    public FenraviaLogFileHandler(String localPath) {
        // Old files are pruned before the new file is created, so at most the four newest files
        // remain, plus the one created now.
        deleteOldLogFiles(localPath);
        generateFileToWrite(localPath);
        queue = new LinkedList<Record>();
        logFileThread = new LogFileThread();
        logFileThread.start();
    }

    /**
     * Creates a new file where the logs will be written.
     *
     * @param localPath where the file is created
     */
    private void generateFileToWrite(String localPath) {
        // The file name comes from the start time to the second, so two handlers created in the
        // same second share one file.
        fileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.GERMAN)
                .format(new Date()) + ".log";
        fileToWrite = new File(localPath, fileName);
        IOService.defaultIO().createNeededDirectories(fileToWrite.getAbsolutePath());
        try {
            fileToWrite.createNewFile();
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void v(String tag, String msg) {
        handleIncomingRecord("v", tag, msg);
    }

    @Override
    public void v(String tag, Throwable tr, String msg) {
        // The throwable text is appended directly after the message with no separator.
        handleIncomingRecord("v", tag, msg + tr.toString());
    }

    @Override
    public void d(String tag, String msg) {
        handleIncomingRecord("d", tag, msg);
    }

    @Override
    public void d(String tag, Throwable tr, String msg) {
        handleIncomingRecord("d", tag, msg + tr.toString());
    }

    @Override
    public void i(String tag, String msg) {
        handleIncomingRecord("i", tag, msg);
    }

    @Override
    public void i(String tag, Throwable tr, String msg) {
        handleIncomingRecord("i", tag, msg + tr.toString());
    }

    @Override
    public void w(String tag, String msg) {
        handleIncomingRecord("w", tag, msg);
    }

    @Override
    public void w(String tag, Throwable tr, String msg) {
        handleIncomingRecord("w", tag, msg + tr.toString());
    }

    @Override
    public void w(String tag, Throwable tr) {
        handleIncomingRecord("w", tag, tr.toString());
    }

    @Override
    public void e(String tag, String msg) {
        handleIncomingRecord("e", tag, msg);
    }

    @Override
    public void e(String tag, Throwable tr, String msg) {
        handleIncomingRecord("e", tag, msg + tr.toString());
    }

    @Override
    public void ue(String tag, Throwable ue) {
        // Only uncaught exceptions are written with their full stack trace; the other levels write
        // tr.toString().
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        ue.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        handleIncomingRecord("ue", tag, stacktrace);
    }

    @Override
    public void wtf(String tag, String msg) {
        handleIncomingRecord("wtf", tag, msg);
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        handleIncomingRecord("wtf", tag, tr.toString());
    }

    @Override
    public void wtf(String tag, Throwable tr, String msg) {
        handleIncomingRecord("wtf", tag, msg + tr.toString());
    }

    /**
     * Creates a record object and inserts it into the queue.
     *
     * @param level of the log message
     * @param tag   the used tag
     * @param msg   the message
     */
    private void handleIncomingRecord(String level, String tag, String msg) {
        Record record = new Record(level, msg, tag, new Date());
        synchronized (lock) {
            queue.addLast(record);
            // This wakes the writer thread, which then drains the whole queue.
            lock.notify();
        }
    }

    /**
     * Writes the record into the log file.
     *
     * @param record that shall be written to the log files
     */
    private void writeToFile(Record record) {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN)
                .format(record.timeStamp);
        String message = getMessage("%s,\t%s,\t%s,\t%s\n", record.getLevel(),
                timeStamp, record.getTag(), record.getMessage());
        writeToFile(message);
    }

    /**
     * Writes the String into the log file.
     *
     * @param msg that shall be written to the log file
     */
    private void writeToFile(String msg) {
        BufferedWriter bos;
        try {
            // The file is opened in append mode and closed for every record, so nothing stays
            // buffered if the process dies.
            bos = new BufferedWriter(new FileWriter(fileToWrite, true));
            bos.write(msg);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to create a proper message out of the passed in parameters.
     *
     * @param format the format of the string
     * @param args   all arguments that are passed in
     * @return if no exception occurred the string constructed with all passed-in arguments, otherwise empty string
     */
    private static String getMessage(String format, Object... args) {
        String result = "";
        try {
            result = String.format(format, args);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes all old files, just stores the newest ones. The amount of them to keep is hardcoded!
     *
     * @param localPath of the stored files
     */
    private void deleteOldLogFiles(String localPath) {
        File logFolder = new File(localPath);
        File[] files = logFolder.listFiles();
        final int MAX_FILES_SIZE = 4;
        if (files != null) {
            // sorts the newest files first, so the oldest one is the last entry
            Comparator<Object> newestFirst = new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((File) o1).lastModified() > ((File) o2).lastModified() ? -1
                            : ((File) o1).lastModified() < ((File) o2).lastModified() ? 1
                            : 0;
                }
            };
            Arrays.sort(files, newestFirst);
            // The folder is listed and sorted again after each delete. Note that every file in the
            // folder counts, not only .log files.
            while (files.length > MAX_FILES_SIZE) {
                if (!files[files.length - 1].delete()) {
                    break;
                }
                files = logFolder.listFiles();
                Arrays.sort(files, newestFirst);
            }
        }
    }

    /**
     * Represents the record object used for logging.
     */
    class Record {

        private String level;
        private String message;
        private String tag;
        private Date timeStamp;

        public Record(String level, String message, String tag, Date timeStamp) {
            this.level = level;
            this.message = message;
            this.tag = tag;
            this.timeStamp = timeStamp;
        }

        public String getMessage() {
            return message;
        }

        public String getLevel() {
            return level;
        }

        public String getTag() {
            return tag;
        }

        public Date getTimeStamp() {
            return timeStamp;
        }
    }

    /**
     * The thread never ends and is not a daemon thread; each handler that is created starts one
     * more thread.
     */
    class LogFileThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (true) {
                synchronized (lock) {
                    try {
                        // Records are written while the lock is held, so any logging thread that
                        // enqueues during that time blocks until the file I/O finishes.
                        while (queue.isEmpty()) {
                            lock.wait();
                        }
                        while (!queue.isEmpty()) {
                            writeToFile(queue.pollFirst());
                        }
                    } catch (InterruptedException inte) {
                        inte.printStackTrace();
                    }
                }
            }
        }
    }
}
