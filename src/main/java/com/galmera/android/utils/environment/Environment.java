/*
 * Process-wide string key/value store. Both accessors synchronise on the class, so values written
 * on one thread are seen by reads on another.
 */
package com.galmera.android.utils.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value store shared by the whole process.
 */
public class Environment {
    private static final Map<String, String> VALUES = new HashMap<String, String>();

    public static synchronized String getValue(String key, String defValue) {
        String value = VALUES.get(key);
        // A key stored with a null value reads back as defValue, just like a key that was never
        // set.
        return value == null ? defValue : value;
    }

    public static synchronized void setValue(String key, String value) {
        VALUES.put(key, value);
    }
}
