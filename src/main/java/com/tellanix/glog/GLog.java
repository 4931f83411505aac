package com.tellanix.glog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Statistics facade of the SDK. Each call is saved as a JSON record in the record files; init,
 * onResume and onPause then upload every record file through UploadManager. Writes and uploads
 * run in order on one worker thread, off the caller's thread.
 */
public class GLog {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static Map<String, Object> config;
    private static String deviceIdServer;
    private static String phoneMd5;
    private static String midMd5;
    private static String sndaidMd5;

    /**
     * url is used only when GLogConfig.UPLOAD_URL is still unset, so a URL set beforehand is kept.
     */
    public static void init(Context context, String url, Map<String, Object> config) {
        if (GLogConfig.UPLOAD_URL == null) {
            GLogConfig.UPLOAD_URL = url;
            GLogConfig.UPLOAD_ERROR_URL_PREFIX = url + "/error/";
            GLogConfig.UPLOAD_URL_ANR = url + "/anr/";
        }
        GLog.config = config;
        saveRecord(context, 666, record("init", null), true);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        saveRecord(context, 666, record(eventId, attrs), false);
    }

    public static void onResume(Activity activity) {
        saveRecord(activity, 666, record("onResume", Collections.singletonMap("page", activity.getClass().getName())), true);
    }

    public static void onPause(Activity activity) {
        saveRecord(activity, 666, record("onPause", Collections.singletonMap("page", activity.getClass().getName())), true);
    }

    /**
     * Kept and sent with every later record.
     */
    public static void reportAppInfo(String phoneMd5, String midMd5, String sndaidMd5) {
        GLog.phoneMd5 = phoneMd5;
        GLog.midMd5 = midMd5;
        GLog.sndaidMd5 = sndaidMd5;
    }

    /**
     * Kept and sent with every later record.
     */
    public static void setDeviceIdServer(String id) {
        deviceIdServer = id;
    }

    /**
     * Appends the record to the files of type (1 errors, 666 records, 2 ANR); with upload, then
     * uploads the record files of every type. Also used by com.tellanix.RecordSaver.
     */
    public static void saveRecord(Context context, final int type, final String record, final boolean upload) {
        final Context appContext = context.getApplicationContext();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileHelper.saveRecord(appContext, type, record);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (upload) {
                    UploadManager uploadManager = UploadManager.getInstance(appContext);
                    uploadManager.uploadRecordsIfNeeded();
                    uploadManager.uploadErrorRecordsIfNeeded();
                    uploadManager.uploadAnrRecordsIfNeeded();
                }
            }
        });
    }

    private static String record(String eventId, Map<String, String> attrs) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", eventId);
            record.put("time", System.currentTimeMillis());
            if (config != null) {
                for (Map.Entry<String, Object> entry : config.entrySet()) {
                    record.put(entry.getKey(), entry.getValue());
                }
            }
            record.put("device_id", deviceIdServer);
            record.put("phone_md5", phoneMd5);
            record.put("mid_md5", midMd5);
            record.put("sndaid_md5", sndaidMd5);
            record.put("attrs", attrs == null ? null : new JSONObject(attrs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return record.toString();
    }
}
