// Stand-in for LINE's Growthy analytics SDK (com.linecorp.common.android.growthy.GrowthyManager):
// keeps the app id, the user and whether a session is running, and logs what it would report.
package com.linecorp.common.android.growthy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Only stores the app id, user and session flag and logs them when debug is on; unlike Growthy, it
 * sends nothing to a server.
 */
public final class GrowthyManager {

    public enum LoginType {
        LINE_LOGIN
    }

    private static final String TAG = "Growthy";
    private static boolean debug;
    private static String appId;
    private static String userId;
    private static LoginType loginType;
    private static boolean running;

    public static void enableDebuggingLog(boolean enable) {
        debug = enable;
    }

    public static void init(Activity activity, String growthyAppId, boolean autoStart, boolean trackPurchases) {
        appId = growthyAppId;
        log("init app " + appId);
    }

    public static void setUserId(String id, LoginType type) {
        userId = id;
        loginType = type;
        log("user " + userId + " (" + loginType + ")");
    }

    public static void start() {
        running = true;
        log("session start, app " + appId + ", user " + userId);
    }

    public static void stop() {
        running = false;
        log("session stop");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, String productId) {
        log("purchase result " + resultCode + " for " + productId + (running ? "" : " (no session)"));
    }

    private static void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
