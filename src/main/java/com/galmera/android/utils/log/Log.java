/*
 * Sends each log line to every adapter registered with addAdapter. The level helpers only choose
 * the android.util.Log priority and the tag; each adapter decides whether to print the line.
 */
package com.galmera.android.utils.log;

import com.galmera.google.utils.LogAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logger that hands each line, with its android.util.Log priority, to every registered
 * adapter. Lines logged before any adapter is added are dropped.
 */
public class Log {
    private static final String EXCEPTION_TAG = "Exception";
    /**
     * A copy-on-write list, so an adapter added on one thread does not disturb a loop in log
     * running on another.
     */
    private static final List<LogAdapter> ADAPTERS = new CopyOnWriteArrayList<LogAdapter>();

    public static void addAdapter(LogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void debug(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    public static void exception(String msg) {
        log(android.util.Log.ERROR, EXCEPTION_TAG, msg);
    }

    public static void exception(String msg, Throwable t) {
        // The stack trace goes after a newline, so a single ERROR line carries both the message
        // and the trace.
        log(android.util.Log.ERROR, EXCEPTION_TAG, msg + "\n" + android.util.Log.getStackTraceString(t));
    }

    private static void log(int priority, String tag, String msg) {
        for (LogAdapter adapter : ADAPTERS) {
            adapter.log(priority, tag, msg);
        }
    }
}
