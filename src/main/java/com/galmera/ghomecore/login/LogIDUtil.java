package com.galmera.ghomecore.login;

import android.content.Context;

import com.galmera.android.utils.SharedPreferencesUtil;

import java.util.UUID;

/**
 * The log id sent with guest logins: a random id made once per install and kept in the preferences.
 */
public class LogIDUtil {
    private static final String KEY_LOG_ID = "LogId";

    public static String id(Context ctx) {
        String id = SharedPreferencesUtil.getSharedPreferencesValue(ctx, KEY_LOG_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.setSharedPreferences(ctx, KEY_LOG_ID, id);
        }
        return id;
    }
}
