/*
 * Builds a snapshot of user and device state (device id, user id, app id, guest flag, foreground
 * flag, charging, battery level and a time-since-last-app-switch bucket) and writes it to the
 * debug log. User id and guest flag live in static fields, so later calls without values reuse the
 * last ones. scheduleTellanix repeats the snapshot every five minutes on a shared Timer until
 * cancelTellanix or the task itself stops it. MyLifecycleHandler supplies the foreground state and
 * the switch timestamp.
 */
package com.galmera.ghomecore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Log;

import com.galmera.android.utils.SystemInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DataReport {
    public static final String TAG = "DataReport"; 
    /**
     * Replaced on every schedule because a cancelled java.util.Timer rejects new tasks.
     */
    private static Timer timer = new Timer(); 
    private static String USER_ID = "0";
    private static String IS_GUEST = "0";
    private static String APP_ID = "";

    public static volatile boolean isLogin = false;
    public static volatile boolean isRun = false;

    public static void setAppId(String appId) {
        APP_ID = appId;
    }

    /**
     * A null or empty UID or is_guest keeps the stored value, so the scheduled run passes null to
     * repeat the last identity.
     */
    public static void tellanix(Activity activity, String UID, String is_guest) {

        if (!TextUtils.isEmpty(UID))  USER_ID = UID;
        if (!TextUtils.isEmpty(is_guest))  IS_GUEST = is_guest;

        String deviceId = SystemInfo.getDeviceIdAndroidId(activity);


        String event_time = String.valueOf(System.currentTimeMillis());
        Map<String, String> map = new HashMap<String, String>();
        map.put("event_time", event_time);
        map.put("device_id", deviceId);
        map.put("appmid", USER_ID);
        map.put("app_id", APP_ID);
        map.put("id_type", IS_GUEST);
        map.put("in_foreground", MyLifecycleHandler.isApplicationInForeground() ? "1" : "2");
        map.put("charging", isCharging(activity) ? "1" : "2");
        map.put("power", getPower(activity) + "");
        // Example: an app switch 3 minutes ago gives 3.0 < 5, so "1"; no switch recorded, or one 5
        // or more minutes ago, gives "2".
        map.put("cut", getCut(5));
        map.put("connected_wifi", "0");


        Log.d(TAG,map.toString());

    }

    public static void guestUpgradeSucc() {
        IS_GUEST = "2";
    }



    /**
     * The first run comes 5*60*1000 = 300000 ms after the call, then every 300000 ms. The old
     * timer is cancelled first, so repeated calls never leave two tasks running.
     */
    public static void scheduleTellanix(final Activity activity) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Stops itself once the app is in background and the last switch was at least 10
                // minutes ago; otherwise it reports again.
                if (!MyLifecycleHandler.isApplicationInForeground() && getCut(10).equals("2")) {
                    if (timer!= null) {
                        cancelTellanix(activity);
                    }
                } else {
                    tellanix(activity,null,null);
                }
            }
        };
        timer.cancel();
        timer = new Timer();
        isRun = true;
        timer.schedule(task, 5*60*1000, 5*60*1000);
    }

    public static void cancelTellanix(Activity activity) {
        Log.d(TAG,"cancelTellanix");
        timer.cancel();
        isRun = false;
    }

    /**
     * Cancels first, then stores user "0" and guest "0". Because these are non-empty, they stay in
     * place for later reports.
     */
    public static void logOut(Activity activity) {
        cancelTellanix(activity);
        tellanix(activity,"0","0");
    }

    private static String getCut(int time) {
        if (MyLifecycleHandler.changeCurrentTimeMillis() == 0L) {
            return "2";
        }
        double t = (System.currentTimeMillis() - MyLifecycleHandler.changeCurrentTimeMillis()) / 1000.0 / 60.0;
        Log.d(TAG,"time = " +  t);
        return t >= time ? "2" : "1";
    }

    private static String getBSSID(Activity activity) {
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) activity.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getBSSID();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns its last intent without
     * subscribing. A full battery also counts as charging.
     */
    private static boolean isCharging(Activity activity) {
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private static int getPower(Activity activity) {
        Intent intent = activity.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Raw EXTRA_LEVEL, not scaled by EXTRA_SCALE; 0 when the extra is missing.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    }
}
