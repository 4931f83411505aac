/*
 * Checks that analytics records from GLog and TellaNix are written to files under the app's files
 * directory and uploaded to the server's /glog endpoints. The files are kept when an upload gets
 * an error answer or no network is active, and removed once the server answers 200. Because one
 * worker runs the tasks in order, the test writes a later marker event and waits for it in the
 * record files as proof that the earlier tasks, uploads included, are done. setUp uses the same
 * technique to flush the previous test's work before clearing the UploadManager singleton.
 */
package com.tellanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galmera.android.utils.net.HttpUtil;
import com.tellanix.glog.GLog;
import com.tellanix.glog.UploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import standin.AccountServer;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private AccountServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        ctx = RuntimeEnvironment.getApplication();
        // UploadManager keeps the first context it gets, and an earlier test's context has another files dir:
        // forget it once the worker (one thread, in order) has run that test's tasks, i.e. once "drain" is written.
        GLog.onEvent(ctx, "drain", null);
        // Waits up to 10000 ms for "drain" in the record files, which shows the earlier queued
        // tasks have run.
        assertTrue(Robo.idleUntil(() -> recordText().contains("\"drain\""), 10000));
        Field instance = UploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Once cleared, the next UploadManager use picks up this test's context.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordsAreUploadedAndKeptUntilTheServerTakesThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String glog = server.url() + "/glog";
        // Records, errors and ANRs are all sent to paths on the local server under /glog.
        TellaNix.init(ctx, "9", "com.ixrera.blades", glog + "/records", glog + "/error/", glog + "/anr/");

        // An SDK request timing (GLog, through HttpUtil), a paired TellaNix event and an error.
        HttpUtil.reportTimeCost(ctx, "https://host/fh/basic/handshake?x=1", "0", System.currentTimeMillis(), "200", 0);
        TellaNix.onEventStart(ctx, "battle");
        // Advancing the clock by 2 s between start and end makes the paired event's record carry
        // type 10 and a duration of exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TellaNix.onEventEnd(ctx, "battle");
        TellaNix.reportError(ctx, "boom");
        assertTrue(Robo.idleUntil(() -> upload("\"battle\"") != null, 10000));
        JSONArray records = new JSONArray(upload("\"battle\""));
        boolean duration = false;
        boolean apiStatics = false;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            duration |= record.optInt("type") == 10 && record.getLong("duration") == 2000;
            apiStatics |= "apiStatics".equals(record.optString("event"))
                    && "handshake".equals(record.getJSONObject("attrs").getString("methodName"));
        }
        assertTrue(duration && apiStatics);
        // The error report is sent on its own, to /glog/error/1001.
        assertTrue(Robo.idleUntil(() -> server.paths().contains("/glog/error/1001"), 10000));

        // An error answer keeps the file; the worker runs in order, so once "marker" is written the upload is over.
        assertTrue(Robo.idleUntil(() -> recordText().isEmpty(), 10000));
        server.setUploadStatus(500);
        TellaNix.onEvent(ctx, "kept");
        TellaNix.onPause(activity);
        assertTrue(Robo.idleUntil(() -> upload("\"kept\"") != null, 10000));
        TellaNix.onEvent(ctx, "marker");
        assertTrue(Robo.idleUntil(() -> recordText().contains("\"marker\""), 10000));
        // After the 500 answer, "kept" is still in the files.
        assertTrue(recordText().contains("\"kept\""));

        // 200 removes it.
        server.setUploadStatus(200);
        TellaNix.onPause(activity);
        assertTrue(Robo.idleUntil(() -> recordText().isEmpty(), 10000));

        // Offline: nothing is sent and the records stay.
        int sent = server.uploads().size();
        // With no active network info, the device counts as offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TellaNix.onEvent(ctx, "offline");
        TellaNix.onPause(activity);
        TellaNix.onEvent(ctx, "marker2");
        assertTrue(Robo.idleUntil(() -> recordText().contains("\"marker2\""), 10000));
        // The upload count is unchanged, so nothing was sent while offline.
        assertEquals(sent, server.uploads().size());
        assertTrue(recordText().contains("\"offline\""));
    }

    private String upload(String part) {
        // Returns the first uploaded body that contains the text, or null if none does.
        for (String body : server.uploads()) {
            if (body.contains(part)) {
                return body;
            }
        }
        return null;
    }

    /** Text of the ordinary record files. */
    private String recordText() {
        StringBuilder text = new StringBuilder();
        // listFiles gives null while the directory does not exist yet, which reads as empty text.
        File[] files = new File(ctx.getFilesDir(), "glog/666").listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (java.io.IOException e) {
                // deleted meanwhile
            }
        }
        return text.toString();
    }
}
