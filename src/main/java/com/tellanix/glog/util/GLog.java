/*
 * Passes warning and debug logs to com.tellanix.util.GLog, which drops them unless debug is set.
 */
package com.tellanix.glog.util;

public class GLog {

    public static void w(String tag, String msg) {
        com.tellanix.util.GLog.w(tag, msg);
    }

    public static void d(String tag, String msg) {
        com.tellanix.util.GLog.d(tag, msg);
    }
}
