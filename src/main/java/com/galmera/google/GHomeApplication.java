/*
 * Registers MyLifecycleHandler for activity lifecycle callbacks when the application process
 * starts.
 */
package com.galmera.google;

import android.app.Application;

import com.galmera.ghomecore.util.MyLifecycleHandler;

public class GHomeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }
}
