package com.galmera.android.utils;

import android.content.Context;

/**
 * Keeps the application context of the utils library. Nothing sets it yet, so it may be null.
 */
public class EnvUtil {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
