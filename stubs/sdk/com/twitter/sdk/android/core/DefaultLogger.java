// Stand-in for the Twitter kit's com.twitter.sdk.android.core.DefaultLogger: writes the kit's log
// to android.util.Log from the given level up.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {

    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    @Override
    public void d(String tag, String text) {
        if (level <= Log.DEBUG) {
            Log.d(tag, text);
        }
    }
}
