/*
 * Forwards each level method of FenraviaLog's handler contract straight to the android.util.Log
 * call of the same level, with no buffering or filtering of its own. What reaches logcat therefore
 * depends only on which messages FenraviaLog passes to its registered handlers, and the handler
 * keeps no state.
 */
package ch.ntb.fenravia.base.logging;

import android.util.Log;

/**
 * Log handler that writes every FenraviaLog message to logcat (android.util.Log) at the matching
 * level. Uncaught exceptions go to the error level.
 */
public class FenraviaLogCatHandler extends FenraviaLog.AbstractFenraviaLogHandler {

    public FenraviaLogCatHandler() {

    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void v(String tag, Throwable tr, String msg) {
        // FenraviaLog passes the throwable before the message, but android.util.Log wants it
        // after, so each overload that takes both swaps them.
        Log.v(tag, msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void d(String tag, Throwable tr, String msg) {
        Log.d(tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void i(String tag, Throwable tr, String msg) {
        Log.i(tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void w(String tag, Throwable tr, String msg) {
        Log.w(tag, msg, tr);
    }

    @Override
    public void w(String tag, Throwable tr) {
        // With no message, Log.w writes only the throwable and its stack trace.
        Log.w(tag, tr);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void e(String tag, Throwable tr, String msg) {
        Log.e(tag, msg, tr);
    }

    @Override
    public void ue(String tag, Throwable ue) {
        // The fixed text stands in for a message, since ue callers supply only the throwable.
        Log.e(tag, "uncaught exception", ue);
    }

    @Override
    public void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
    }

    @Override
    public void wtf(String tag, Throwable tr) {
        Log.wtf(tag, tr);
    }

    @Override
    public void wtf(String tag, Throwable tr, String msg) {
        Log.wtf(tag, msg, tr);
    }
}
