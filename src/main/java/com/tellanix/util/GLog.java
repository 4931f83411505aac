/*
 * Wraps android.util.Log so that each level, from error to verbose, writes only while the public
 * static debug flag is true; while it is false, a call costs only that check.
 */
package com.tellanix.util;

import android.util.Log;

/**
 * Logcat output of the statistics code, written only while debug is set.
 */
public class GLog {

    /**
     * Starts false, so nothing reaches logcat until a caller sets it.
     */
    public static boolean debug = false;

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (debug) {
            Log.e(tag, msg, t);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }
}
