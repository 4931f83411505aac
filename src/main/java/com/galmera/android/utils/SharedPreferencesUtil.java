/*
 * Reads and writes string values in one preferences file opened in private mode. Both methods open
 * the same named file, so a value set by one is read back by the other.
 */
package com.galmera.android.utils;

import android.content.Context;

/**
 * String values kept in the SDK's private preferences file.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "galmera_sdk";

    public static String getSharedPreferencesValue(Context ctx, String key, String defValue) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setSharedPreferences(Context ctx, String key, String value) {
        // apply() writes to disk in the background and returns at once, but the in-memory
        // preferences already hold the value, so a read right after sees it.
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
