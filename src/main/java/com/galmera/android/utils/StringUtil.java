package com.galmera.android.utils;

public class StringUtil {

    /**
     * True for null or "". With trim set, a blank string counts as empty too.
     */
    public static boolean isNull(String s, boolean trim) {
        if (s == null) {
            return true;
        }
        return (trim ? s.trim() : s).length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Counts the non-overlapping occurrences of sub in src.
     */
    public static int appearNumber(String src, String sub) {
        int count = 0;
        int index = src.indexOf(sub);
        while (index != -1) {
            count++;
            index = src.indexOf(sub, index + sub.length());
        }
        return count;
    }
}
