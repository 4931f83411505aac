/*
 * Tests screen recording under Robolectric on SDK 35. The path runs from ReplayKitHandler calls
 * through the permission request and the media-projection consent result, then recording start and
 * stop, preview and discard. Results are read from the Unity messages OnRecordingStarted,
 * OnRecordingStopped and OnRecordingFailed and from the intents started on the activity. setUp
 * clears the handler singleton before building a fresh UnityPlayerActivity, so getInstance in each
 * test belongs to that activity. Permissions are either granted on the application ahead of time
 * or answered as a result of the request activity, and consentGranted builds the consent answer
 * the framework reads the projection from.
 */
package com.priterex.replaykit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RadioGroup;

import com.ixrera.blades.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScreenRecorderTest {

    /**
     * The denied-permission test answers these three in this order, with the first one denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The handler is a process-wide singleton that keeps the activity of its first use.
        Field instance = ReplayKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance create a new handler.
        instance.set(null, null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Messages from the launch are dropped, so lastUnity sees only this test's messages.
        UnityPlayer.messages.clear();
    }

    /** What the system's consent screen returns: a token for a projection (here a local one). */
    private static Intent consentGranted() {
        Binder binder = new Binder();
        // A dynamic proxy implements IMediaProjection: it reports itself valid and able to project
        // video but not audio or secure video, returns the flags it is given unchanged and -1 as
        // its task id, and answers null to any other method.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "isValid": case "canProjectVideo": return true;
                        case "canProjectAudio": case "canProjectSecureVideo": return false;
                        case "getTaskId": return -1;
                        default: return null;
                    }
                });
        // With the interface attached under its descriptor, queryLocalInterface on the binder
        // returns the proxy directly, with no cross-process call.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The extra key under which the consent result carries the projection binder.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void startStopPreviewAndDiscard() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        handler.startRecording(true, 1, -1f, true);
        // Idling the main looper lets the handler start the consent screen.
        shadowOf(getMainLooper()).idle();

        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering the consent screen with RESULT_OK and the token begins recording.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, consentGranted());
        assertTrue(Robo.idleUntil(() -> Robo.lastUnity("OnRecordingStarted") != null, 2000));
        assertTrue(handler.isRecording());

        // stopRecording leads to OnRecordingStopped, whose value is the path of the file.
        String path = Robo.awaitUnity(handler::stopRecording, "OnRecordingStopped", 2000);
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        // The file lies directly in the external Movies directory, ends in .mp4, and is remembered
        // as the recording path.
        assertEquals(movies.getAbsolutePath(), new File(path).getParent());
        assertTrue(path.endsWith(".mp4"));
        assertFalse(handler.isRecording());
        assertEquals(path, handler.getRecordingPath());

        assertTrue(handler.previewRecording());
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The preview opens ACTION_VIEW on a content URI from the app's file provider, built from
        // recordings/Movies/ and the file name.
        assertEquals("content://com.ixrera.blades.fileprovider/recordings/Movies/" + new File(path).getName(), view.getData().toString());

        // Robolectric's recorder writes nothing, so the file stands in for the recorded one.
        File recording = new File(path);
        assertTrue(recording.createNewFile());
        // Discarding deletes the file, after which no preview is available.
        assertTrue(handler.discardRecording());
        assertFalse(recording.exists());
        assertFalse(handler.isPreviewAvailable());
    }

    @Test
    public void deniedPermissionsAndRefusedConsentReportTheirMessages() {
        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        // No permissions are granted in this test, so the start first asks for them through an
        // activity started for result.
        handler.startRecording(true, 0, -1f, true);
        shadowOf(getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, answer);
        assertTrue(Robo.idleUntil(() -> Robo.lastUnity("OnRecordingFailed") != null, 2000));
        // With RECORD_AUDIO denied, the failure message is the permissions-denied string.
        assertEquals(activity.getString(R.string.replaykit_permissions_denied), Robo.lastUnity("OnRecordingFailed"));
        // The Snackbar's ENABLE opens the app's settings page (the fragment is gone by then).
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // A later start begins a fresh session; refusing the capture consent reports its own message.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // awaitUnity runs the whole start, including the refused consent, then returns the
        // OnRecordingFailed text.
        String error = Robo.awaitUnity(() -> {
            handler.startRecording(true, 0, -1f, true);
            shadowOf(getMainLooper()).idle();
            Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        }, "OnRecordingFailed", 2000);
        assertEquals(activity.getString(R.string.replaykit_capture_denied), error);
        assertFalse(handler.isRecording());
    }

    @Test
    public void demoLaunchedByItselfRecordsInEachChosenQuality() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(demo.getApplication()).grantPermissions(PERMISSIONS);
        // The demo's radio group picks the quality, which the fragment stores in the private
        // mPreferredQuality field, read here by reflection.
        RadioGroup group = MainActivity.getRecordingModeGroup(demo);
        Field preferred = ScreenRecorderFragment.class.getDeclaredField("mPreferredQuality");
        preferred.setAccessible(true);
        // choice → quality 0, 1, 2 or -1 (none), which the handler hands on as 6 - quality
        int[][] cases = {{R.id.ll_vertical_login, 6}, {R.id.media_actions, 5}, {R.id.ll_vertical_login_back, 4}, {-1, 7}};
        for (int[] c : cases) {
            group.check(c[0]);
            // Each pass starts through the demo's button, then finds the fragment added under the
            // content view to read its preferred quality before consenting.
            demo.findViewById(R.id.replaykit_start).performClick();
            shadowOf(getMainLooper()).idle();
            ScreenRecorderFragment fragment = (ScreenRecorderFragment) demo.getFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(c[1], preferred.getInt(fragment));
            Intent consent = shadowOf(demo).getNextStartedActivityForResult().intent;
            assertNotNull(Robo.awaitUnity(() -> shadowOf(demo).receiveResult(consent, Activity.RESULT_OK, consentGranted()), "OnRecordingStarted", 2000));
            // Each recording is stopped before the next pass, so every start begins a new session.
            ReplayKitHandler.getInstance().stopRecording();
            shadowOf(getMainLooper()).idle();
        }
    }
}
