/*
 * Handles the alarm broadcasts scheduled by LocalNotificationManager. A broadcast carrying the
 * reserved clear id empties the static message list and stops there. Any other broadcast is first
 * offered to the manager, which forwards it to Unity when the app is active. If the manager does
 * not take it, the broadcast is posted as a system notification that opens the app's launcher
 * activity. All posted notifications share one fixed id, so each new one replaces the one
 * currently shown.
 */
package com.draviren;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Vector;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every receiver instance; Vector synchronizes each add and clear.
     * It gains one entry per posted notification and is emptied by the clear broadcast.
     */
    private static List<String> _tabNotificationMessages = new Vector<String>();
    /**
     * Fixed id passed to notify, so a new post replaces the one already shown.
     */
    private final int NOTIFICATION_ID = 12345678;

    public LocalNotificationReceiver() {
        Log.i(LocalNotificationManager.LOG_TAG, "LocalNotificationReceiver CONSTR");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LocalNotificationManager.LOG_TAG, "onReceive");
        Bundle bundle = intent.getExtras();
        final String notificationIDString = bundle.getString("notificationID");

        // The id arrives as a string and is parsed only to compare with the clear id.
        if (notificationIDString != null && Integer.parseInt(notificationIDString) == LocalNotificationManager.CLEAR_NOTIFICATION_ID) {
            _tabNotificationMessages.clear();
            return;
        }
        boolean send = false;
        // instance() returns null when no Unity activity exists, and in that case the notification
        // is always posted.
        if (LocalNotificationManager.instance() != null) {
            send = LocalNotificationManager.instance().receivedNotification(bundle.getString("message"));
        }

        if (!send) {
            try {
                final String title = bundle.getString("title");
                final String message = bundle.getString("message");
                final String iconName = bundle.getString("iconName");
                final String channelName = bundle.getString("channelName");
                final String notificationCountStr = bundle.getString("messageCount");
                Log.i(LocalNotificationManager.LOG_TAG, "Posting notification " + message + " with badge count of " + notificationCountStr);

                // A missing or non-numeric messageCount makes parseInt throw; the catch below only
                // logs, so nothing is posted.
                showNotification(context, title, message, iconName, channelName, Integer.parseInt(notificationCountStr));
            } catch (Exception exception) {
                Log.i(LocalNotificationManager.LOG_TAG, "Error while creating or sending notification: " + exception);
            }
        }
    }

    private void showNotification(Context context, String title, String message, String icon, String channelName, int numberOfMessages) {
        _tabNotificationMessages.add(message);

        String packageName = context.getPackageName();
        // The launch intent is used only to find the launcher activity's class. If the package has
        // no launcher activity the result is null, and the resulting exception is caught in
        // onReceive.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = notificationIntent.getComponent().getClassName();

        ComponentName componentName = new ComponentName(packageName, className);
        Intent launchIntent = new Intent().setComponent(componentName);

        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous tap intent on every post.
        PendingIntent intent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Resources resources = context.getResources();
        Notification notification;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel, and channelName serves as both its id and its
            // display name. An existing channel is reused as it is, so the settings below apply
            // only when the channel is first created.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelName);
            if(notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(true);
                // Durations in milliseconds that alternate between off and on, starting with off:
                // wait 100, vibrate 200, pause 300, and so on.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
                Log.i(LocalNotificationManager.LOG_TAG, "Channel created");
            }

            Notification.Builder builder = new Notification.Builder(context, channelName)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(resources.getIdentifier(icon, "drawable", context.getPackageName()))
                    .setGroup("local_notification")
                    .setGroupSummary(true)
                    .setNumber(numberOfMessages)
                    .setContentIntent(intent)
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            // On older systems there is no channel, and the badge count is not applied.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(resources.getIdentifier(icon, "drawable", context.getPackageName()))
                    .setGroup("local_notification")
                    .setGroupSummary(true)
                    .setContentIntent(intent).setAutoCancel(true);
            notification = notificationBuilder.build();
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
