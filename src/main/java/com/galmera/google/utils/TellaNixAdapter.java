/*
 * Log adapter that drops null messages and any priority below the set threshold, then puts the
 * message into a map under the key "data".
 */
package com.galmera.google.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TellaNixAdapter implements LogAdapter {
    private Context context;
    private int level;

    public TellaNixAdapter(Context context, int level) {
        this.context = context;
        this.level = level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (message == null) {
            return;
        }
        // With level 3, priority 2 is dropped and priority 3 or higher passes.
        if (priority < level) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        // Double quotes are removed from the message before it is stored.
        data.put("data", message.replaceAll("\"", ""));
    }
}
