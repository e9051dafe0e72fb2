package ch.ntb.fenravia.base.logging;

import android.util.Log;

import ch.ntb.fenravia.base.states.AppBuildType;
import ch.ntb.fenravia.base.util.ValueConvertHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * This logger is used for all logging actions in the fenravia android application.
 * Use variable TAG for the logs!
 */
public class FenraviaLog {

    public static final String TAG = "FenraviaLog";
    /**
     * With this set to false, nothing in the shown code consults the system log-level check.
     */
    private static final boolean CHECK_LOGGABLE_OF_SYSTEM = false;
    private static final boolean LOG_ENABLED = true;
    private static final List<AbstractFenraviaLogHandler> handlers = new LinkedList<AbstractFenraviaLogHandler>();
    /**
     * This builder is shared and not synchronized, so logging from several threads at once can mix
     * up the tags being built.
     */
    private static final StringBuilder sb = new StringBuilder();
    private static AppBuildType appBuildType = AppBuildType.UNDEFINED;

    /**
     * Defines if the logging message is loggable or not according to the application build type.
     * In RELEASE builds verbose and debug messages are not logged.
     *
     * @param logLevel the logging message level
     * @return true if the level is loggable in this application
     */
    private static boolean isLoggable(int logLevel) {
        // Until setAppBuildType is called the build type is UNDEFINED, and every level is logged.
        if (appBuildType == AppBuildType.RELEASE) {
            switch (logLevel) {
                case Log.VERBOSE:
                case Log.DEBUG:
                    return false;
                default:
                    break;
            }
        }
        return true;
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
            // A bad format or mismatched arguments give an empty message, so the log call itself
            // never throws.
            result = String.format(format, args);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Tries to get the class name of the caller of the fenravia-log.
     * The first caller element is the entry which does not belong to this class or
     * to the class AbstractFenraviaLogHandler!
     *
     * @return caller info from the stack trace
     */
    private static String getCallerInfo() {
        // Walks the current stack to find the first frame that belongs to neither the logger nor a
        // handler. The result looks like "[MyActivity[onCreate:42]]".
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement caller = null;
            StackTraceElement current;
            // Starting at index 2 skips the frames of getStackTrace and of this method itself.
            for (int index = 2; index < stackTraceElements.length; index++) {
                current = stackTraceElements[index];
                // Frames whose class cannot be loaded throw, the catch below returns an empty
                // string, and the tag is then only "FenraviaLog_".
                Class<?> clazz = Class.forName(current.getClassName());
                if (ValueConvertHelper.isAssignable(FenraviaLog.class, clazz)
                        || ValueConvertHelper.isAssignable(AbstractFenraviaLogHandler.class, clazz)) {
                    continue;
                }
                caller = current;
                break;
            }
            if (caller == null) {
                return "";
            }
            String callerClass = caller.getClassName();
            // getTag calls this method while its own text is already in sb, so this text is
            // appended after it and the whole tag is returned; the finally block then clears the
            // shared builder for the outer call.
            sb.append("[");
            sb.append(callerClass.substring(callerClass.lastIndexOf(".") + 1));
            sb.append("[");
            sb.append(caller.getMethodName());
            sb.append(":");
            sb.append(caller.getLineNumber());
            sb.append("]");
            sb.append("]");
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            // The builder is cleared on every path, including failure, so stale text never leaks
            // into the next tag.
            sb.setLength(0);
        }
    }

    /**
     * Builds the tag that is used for the logging message.
     *
     * @return the tag
     */
    private static String getTag() {
        try {
            sb.append(FenraviaLog.TAG);
            sb.append("_");
            sb.append(getCallerInfo());
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            sb.setLength(0);
        }
    }

    /**
     * Registers the passed handler.
     *
     * @param handler
     */
    public static void registerHandler(AbstractFenraviaLogHandler handler) {
        // Registering the same handler twice has no effect, so each message reaches a handler only
        // once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Unregisters the passed handler.
     *
     * @param handler
     */
    public static void unregisterHandler(AbstractFenraviaLogHandler handler) {
        if (handlers.contains(handler)) {
            handlers.remove(handler);
        }
    }

    /**
     * Sets the build type of the application.
     *
     * @param appBuildTypeToSet the build type
     */
    public static void setAppBuildType(AppBuildType appBuildTypeToSet) {
        appBuildType = appBuildTypeToSet;
    }

    /**
     * Logs on verbose level with passed message string.
     *
     * @param format
     * @param args
     */
    public static void v(String format, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            try {
                // The tag and the message are rebuilt for every handler. An exception from one
                // handler is swallowed and stops delivery to the handlers after it.
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.v(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs on verbose level with passed exception and message.
     *
     * @param format
     * @param args
     */
    public static void v(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.VERBOSE)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.v(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs on debug level with passed message string.
     *
     * @param format
     * @param args
     */
    public static void d(String format, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.d(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs the throwable and the message on debug level.
     *
     * @param format
     * @param args
     */
    public static void d(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.d(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs on info level with passed message string.
     *
     * @param format
     * @param args
     */
    public static void i(String format, Object... args) {
        if (isLoggable(Log.INFO)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.i(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs the throwable and the message on information level.
     *
     * @param format
     * @param args
     */
    public static void i(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.INFO)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.i(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs on warning level with passed message string.
     *
     * @param format
     * @param args
     */
    public static void w(String format, Object... args) {
        if (isLoggable(Log.WARN)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.w(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs the throwable and the message on warning level.
     *
     * @param format
     * @param args
     */
    public static void w(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.WARN)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.w(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs a throwable on warning level.
     *
     * @param tr the throwable to log
     */
    public static void w(Throwable tr) {
        if (isLoggable(Log.WARN)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.w(getTag(), tr);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs on error level with passed message string.
     *
     * @param format
     * @param args
     */
    public static void e(String format, Object... args) {
        if (isLoggable(Log.ERROR)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.e(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs the throwable and the message on error level.
     *
     * @param format
     * @param args
     */
    public static void e(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.ERROR)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.e(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs a UncaughtException.
     *
     * @param ue
     */
    public static void ue(Throwable ue) {
        if (isLoggable(Log.ERROR)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.ue(getTag(), ue);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs a wtf message.
     *
     * @param format
     * @param args
     */
    public static void wtf(String format, Object... args) {
        // Log.ASSERT is never filtered, so wtf messages are logged in every build type.
        if (isLoggable(Log.ASSERT)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.wtf(getTag(), getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs a wtf throwable.
     *
     * @param tr the throwable to log
     */
    public static void wtf(Throwable tr) {
        if (isLoggable(Log.ASSERT)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.wtf(getTag(), tr);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Logs a wtf general message and the passed throwable.
     *
     * @param format
     * @param args
     */
    public static void wtf(Throwable tr, String format, Object... args) {
        if (isLoggable(Log.ASSERT)) {
            try {
                for (AbstractFenraviaLogHandler handler : handlers) {
                    handler.wtf(getTag(), tr, getMessage(format, args));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Every method here is an empty default, so a subclass overrides only the levels it wants to
     * receive.
     */
    public static abstract class AbstractFenraviaLogHandler {

        public void v(String tag, String msg) {

        }

        public void v(String tag, Throwable tr, String msg) {

        }

        public void d(String tag, String msg) {

        }

        public void d(String tag, Throwable tr, String msg) {

        }

        public void i(String tag, String msg) {

        }

        public void i(String tag, Throwable tr, String msg) {

        }

        public void w(String tag, String msg) {

        }

        public void w(String tag, Throwable tr, String msg) {

        }

        public void w(String tag, Throwable tr) {

        }

        public void e(String tag, String msg) {

        }

        public void e(String tag, Throwable tr, String msg) {

        }

        public void ue(String tag, Throwable ue) {

        }

        public void wtf(String tag, String msg) {

        }

        public void wtf(String tag, Throwable tr) {

        }

        public void wtf(String tag, Throwable tr, String msg) {

        }

    }
}
