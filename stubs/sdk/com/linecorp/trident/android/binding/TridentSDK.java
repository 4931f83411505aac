// Stand-in for LINE Trident's com.linecorp.trident.android.binding.TridentSDK: sets the SDK up for
// an app id. The stand-in opens no screens, so activity results and pause/resume need no work.
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.content.Intent;

public class TridentSDK {

    private static final TridentSDK instance = new TridentSDK();

    TridentConfiguration configuration;

    public static TridentSDK getInstance() {
        return instance;
    }

    public static void setActivity(Activity current) {
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public void initialize(TridentConfiguration config, CallBackListener2<Boolean, Error> callback) {
        if (config.appId == null || config.appId.isEmpty()) {
            callback.onCallback(false, new Error(1, "invalid app id"));
            return;
        }
        configuration = config;
        callback.onCallback(true, null);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
