/*
 * Tests the Unity helper plugins (native dialogs, local notifications and runtime permissions) on
 * MainActivity under Robolectric. Each test drives a helper as Unity would, then checks the
 * callback it sends back through UnityPlayer.messages, the notification it posts or the permission
 * request it starts. Alarms, dialogs and the main looper are run by hand, so each result appears
 * at a known point. setUp resets every helper singleton and the recorded messages, so no test sees
 * another's state.
 */
package com.draviren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixrera.blades.MainActivity;
import com.ixrera.blades.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Robo;

/**
 * Robolectric runs the Android framework on the JVM, so the alarms, dialogs and activity results
 * here are its shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
    private Activity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // setup() takes MainActivity through create, start and resume, so the helpers see a live,
        // resumed activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        notifications = activity.getSystemService(NotificationManager.class);
        // Nulling each singleton field and clearing the recorded Unity messages keeps one test's
        // Init calls and callbacks out of the next.
        NativeDialog._instance = null;
        LocalNotificationManager._instance = null;
        DangerousPermissionManager._instance = null;
        UnityPlayer.messages.clear();
    }

    /**
     * Clicks the given button on the newest AlertDialog and returns the payload Robo.awaitUnity
     * reports for the named callback.
     */
    private static String clickOn(int button, String callback) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return Robo.awaitUnity(() -> dialog.getButton(button).performClick(), callback, 2000);
    }

    /** Fires every scheduled alarm in time order, as AlarmManager would once their delays pass. */
    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The loop ends only because fireAlarm takes the alarm off the schedule; peek then yields
        // the next one, or null once none are left.
        for (ScheduledAlarm alarm; (alarm = alarms.peekNextScheduledAlarm()) != null; ) {
            alarms.fireAlarm(alarm);
        }
        // Delivery from a fired alarm is posted to the main looper, so idling it runs the
        // receivers before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDialogButtonSendsItsCallback() {
        NativeDialog dialogs = NativeDialog.instance();
        // Names the Unity object and the callback for each of the three buttons.
        dialogs.Init("Dialogs", "OnYes", "OnNo", "OnLater");

        dialogs.ShowDialogOneButton("Title", "Message", "Yes");
        // Each button sends an empty payload to the callback Init tied to it: positive to OnYes,
        // negative to OnNo and neutral to OnLater.
        assertEquals("", clickOn(DialogInterface.BUTTON_POSITIVE, "OnYes"));
        dialogs.ShowDialogTwoButton("Title", "Message", "Yes", "No");
        assertEquals("", clickOn(DialogInterface.BUTTON_NEGATIVE, "OnNo"));
        dialogs.ShowDialogThreeButton("Title", "Message", "Yes", "No", "Later");
        assertEquals("", clickOn(DialogInterface.BUTTON_NEUTRAL, "OnLater"));
        // Element 0 of a recorded message is the receiving object, so this checks that callbacks
        // go to the object named in Init.
        assertEquals("Dialogs", UnityPlayer.messages.get(0)[0]);
    }

    @Test
    public void notificationGoesToUnityWhileActive() {
        LocalNotificationManager manager = LocalNotificationManager.instance();
        manager.onStart("Notifier");
        // 7 is the id that cancelNotification takes in a later test; the icon is passed by
        // resource name, and "game" is the channel the inactive test expects.
        manager.scheduleNotification(7, "Title", "Hello", "ic_push_notification", 60, "game", 1);

        // Fires the alarm at once, so the 60 passed as the delay does not hold up the test.
        fireAlarms();

        assertEquals("Hello", Robo.lastUnity("NotificationReceived"));
        // While the manager is started and not paused, the text goes to Unity as the
        // NotificationReceived payload, and nothing is posted to the status bar.
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void notificationIsPostedInItsChannelWhileInactive() {
        LocalNotificationManager manager = LocalNotificationManager.instance();
        manager.onStart("Notifier");
        // onPause marks the game as not in front, so the fired alarm has to post a system
        // notification instead of messaging Unity.
        manager.onPause();
        manager.scheduleNotification(7, "Title", "Hello", "ic_push_notification", 60, "game", 2);

        fireAlarms();

        assertNull(Robo.lastUnity("NotificationReceived"));
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("game", posted.getChannelId());
        // The icon name given as a string must resolve to the drawable's resource id.
        assertEquals(R.drawable.ic_push_notification, posted.getSmallIcon().getResId());
    }

    @Test
    public void launchNotificationDataReachesUnityOnStart() {
        // A start intent carrying a data extra, as when the app is opened from a notification;
        // onStart hands that extra to Unity.
        activity.setIntent(new Intent().putExtra("data", "Hello"));
        LocalNotificationManager.instance().onStart("Notifier");

        assertEquals("Hello", Robo.lastUnity("NotificationReceived"));
    }

    @Test
    public void cancelledNotificationNeverArrives() {
        LocalNotificationManager manager = LocalNotificationManager.instance();
        manager.onStart("Notifier");
        manager.scheduleNotification(7, "Title", "Hello", "ic_push_notification", 60, "game", 1);
        // Cancelling id 7 before any alarm fires removes its alarm, so fireAlarms delivers
        // nothing.
        manager.cancelNotification(7);

        fireAlarms();

        assertNull(Robo.lastUnity("NotificationReceived"));
    }

    @Test
    public void grantedPermissionReportsSuccess() {
        // Granting the permission first means the request answers OnGranted with an empty payload.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DangerousPermissionManager permissions = DangerousPermissionManager.instance();
        permissions.InitPlugin("Permissions", "OnGranted", "OnDenied");

        assertEquals("", Robo.awaitUnity(() -> permissions.RequestWriteExternalStorage("app_name"), "OnGranted", 2000));
    }

    @Test
    public void permissionMissingFromManifestIsDenied() {
        DangerousPermissionManager permissions = DangerousPermissionManager.instance();
        permissions.InitPlugin("Permissions", "OnGranted", "OnDenied");

        // CAMERA is not declared for this app, so the manager answers OnDenied on its own.
        assertEquals("", Robo.awaitUnity(() -> permissions.RequestPermission(Manifest.permission.CAMERA, ""), "OnDenied", 2000));
        // No permission request reached the activity, which shows the system was never asked.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** Asks for WRITE_EXTERNAL_STORAGE with a rationale and returns the rationale dialog. */
    private static AlertDialog showRationale() {
        DangerousPermissionManager permissions = DangerousPermissionManager.instance();
        permissions.InitPlugin("Permissions", "OnGranted", "OnDenied");
        // The permission is not granted here, so the request shows a rationale dialog.
        permissions.RequestWriteExternalStorage("app_name");
        // The dialog is shown through the main looper; idling lets it appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rationaleDismissedWithBackIsDenied() {
        AlertDialog rationale = showRationale();
        // cancel() is what the back key does; it must answer OnDenied and never OnGranted.
        assertEquals("", Robo.awaitUnity(rationale::cancel, "OnDenied", 2000));
        assertNull(Robo.lastUnity("OnGranted"));
    }

    @Test
    public void requestRefusedAfterRationaleIsDenied() {
        AlertDialog rationale = showRationale();
        assertNotNull("rationale dialog shown", rationale);
        // The rationale text is the string resource named by the argument, here app_name.
        assertEquals(activity.getString(R.string.app_name), shadowOf(rationale).getMessage().toString());
        // Confirming the rationale starts the system permission request; idling runs that posted
        // work.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records requestPermissions as an activity started for result, with the asked
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        // Builds the reply the system permission screen sends back: the same names, with
        // PERMISSION_DENIED for the only one.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Delivering that reply routes it to onRequestPermissionsResult, which must answer
        // OnDenied.
        assertEquals("", Robo.awaitUnity(() -> shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer), "OnDenied", 2000));
        assertNull(Robo.lastUnity("OnGranted"));
    }
}
