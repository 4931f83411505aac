/*
 * Schedules local notifications as AlarmManager broadcasts to LocalNotificationReceiver, and
 * passes notification data to a Unity object while the app is in the foreground. Unity's lifecycle
 * calls keep _isApplicationActive up to date. receivedNotification uses that flag to decide
 * whether a message goes straight to Unity as "NotificationReceived" or the receiver posts a
 * system notification. The id -1 is reserved: scheduling it sends a broadcast that only clears the
 * receiver's stored messages. onStart must run before anything is sent to Unity, because it sets
 * the target object.
 */
package com.draviren;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotificationManager {
    public static final String LOG_TAG = "LocalNotification";
    /**
     * Reserved id: the receiver treats it as a clear command and posts nothing, so real
     * notifications need other ids.
     */
    public static final int CLEAR_NOTIFICATION_ID = -1;
    /**
     * True from onStart or onResume until onStop or onPause.
     */
    protected boolean _isApplicationActive;
    protected String _targetGameObject;
    protected static LocalNotificationManager _instance;
    protected Activity _activity;

    /**
     * Returns null while no Unity activity exists.
     */
    public static LocalNotificationManager instance() {
        // Creation waits for a Unity activity, so calls made before one exists return null and a
        // later call tries again.
        if (_instance == null && UnityPlayer.currentActivity != null) {
            _instance = new LocalNotificationManager();
            UnityPlayer.currentActivity.registerReceiver(new LocalNotificationReceiver(), new IntentFilter());
        }

        return _instance;
    }

    /**
     * Becoming active also clears the messages stored for posted notifications. Once the target
     * is known and the app is active, it checks whether the launching intent carried notification
     * data.
     */
    public void onStart(final String targetGameObject) {
        _targetGameObject = targetGameObject;
        _isApplicationActive = true;
        // Runs after the target and active flag are set, because receivedNotification only sends
        // to Unity when the app is active.
        checkNotifications();
        clearAllNotificationsMessages();
    }

    public void onResume() {
        _isApplicationActive = true;
        clearAllNotificationsMessages();
    }

    public void onStop() {
        _isApplicationActive = false;
    }

    public void onPause() {
        _isApplicationActive = false;
    }

    protected boolean isActivityAlive() {
        return UnityPlayer.currentActivity != null;
    }

    protected void unitySendMessage(final String methodName, String message) {
        // A null message is sent as an empty string.
        if (message == null) {
            message = "";
        }
        UnityPlayer.UnitySendMessage(_targetGameObject, methodName, message);
    }

    public void checkNotifications() {
        Bundle extras = UnityPlayer.currentActivity.getIntent().getExtras();
        if (extras != null) {
            // A missing "data" extra gives null, which reaches Unity as an empty string.
            receivedNotification(extras.getString("data"));
        }
    }

    /**
     * Returns true when the message went to Unity; false tells the receiver to post a system
     * notification instead.
     */
    public boolean receivedNotification(String message) {
        if (isActivityAlive() && _isApplicationActive) {
            Log.i(LOG_TAG, "The application is active, so the notification is sent to Unity");
            unitySendMessage("NotificationReceived", message);
            return true;
        } else {
            return false;
        }
    }

    public void clearAllNotificationsMessages() {
        // Fires one second from now under the clear id; the other arguments can be null or zero
        // because the receiver returns before reading them.
        scheduleNotification(CLEAR_NOTIFICATION_ID, null, null, null, 1, null, 0);
    }

    public void scheduleNotification(int id, String title, String message, String icon, int delay, String channelName, int badgeCount) {
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        Calendar cal = Calendar.getInstance();
        // delay counts seconds from now in wall-clock time; for example, 60 schedules the alarm
        // one minute after this call.
        cal.add(Calendar.SECOND, delay);
        Intent intent = new Intent(context, LocalNotificationReceiver.class);

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // Numbers travel as strings because the receiver reads them with getString and parses them
        // back.
        intent.putExtra("notificationID", Integer.toString(id));
        intent.putExtra("iconName", icon);
        intent.putExtra("messageCount", Integer.toString(badgeCount));
        intent.putExtra("smallIcon", icon);
        intent.putExtra("channelName", channelName);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Using id as the request code gives one PendingIntent per id. With FLAG_UPDATE_CURRENT,
        // scheduling the same id again replaces its extras, and set() replaces its pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

        Log.i(LOG_TAG, "Schedule Notification: " + message);
    }

    public void cancelNotification(int id) {
        try {
            Intent intent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
            // PendingIntent matching ignores extras, so this intent matches the scheduled one by
            // component and request code, and cancel() removes that id's alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception exception) {
            Log.e(LOG_TAG, "Error on cancelling notification on Alarm Manager: " + exception.getMessage());
        }
        try {
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Also removes a shown notification whose id equals id.
            notificationManager.cancel(id);
        } catch (Exception exception) {
            Log.e(LOG_TAG, "Error on cancelling notification on Notification Manager: " + exception.getMessage());
        }
    }
}
