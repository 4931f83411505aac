/*
 * Counts activity lifecycle events in static counters so any code can ask whether the app is in
 * foreground (resumed > paused) or visible (started > stopped). It also records in
 * currentTimeMillis when the app last went to background or came back. The counters move only once
 * an instance is registered for lifecycle callbacks; state and isFirst belong to the instance,
 * while the counters are shared.
 */
package com.galmera.ghomecore.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "DataReport,MyLife";
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    // 0 background, 1 foreground
    private int state = 1;
    private boolean isFirst = true;
    /**
     * Stays 0 until the first switch; DataReport.getCut treats 0 as no recent switch.
     */
    private static long currentTimeMillis;

    public MyLifecycleHandler() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        if (resumed > paused) {
            state = 1;
            // The first return to foreground, at launch, is skipped so that starting the app does
            // not count as a switch.
            if (isFirst == false) {
                currentTimeMillis = System.currentTimeMillis();
                Log.d(TAG,"currentTimeMillis = " + currentTimeMillis);
            } else {
                isFirst = false;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));
        // Example: one resume then one pause gives 1 <= 1, so the app is marked background and
        // stamped.
        if (resumed <= paused) {
            state = 0;
            currentTimeMillis = System.currentTimeMillis();
        }
        Log.d(TAG,"currentTimeMillis = " + currentTimeMillis);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }


    public static long changeCurrentTimeMillis() {
        return currentTimeMillis;
    }



}
