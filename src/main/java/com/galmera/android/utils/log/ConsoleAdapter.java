package com.galmera.android.utils.log;

import com.galmera.google.utils.LogAdapter;

/**
 * Writes lines at or above the minimum priority to android.util.Log; 0 lets everything through.
 */
public class ConsoleAdapter implements LogAdapter {
    private int level;

    public ConsoleAdapter(int level) {
        this.level = level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= level) {
            android.util.Log.println(priority, tag, String.valueOf(message));
        }
    }
}
