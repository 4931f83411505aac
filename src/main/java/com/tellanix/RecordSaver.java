/*
 * Builds every record from newRecord's common keys plus keys for its type, then serialises it. The
 * text goes to GLog.saveRecord with a file number and a boolean flag. The flag is true only for
 * device info, type 6 and errors. The first getInstance call fixes the Context and device id used
 * for all later records.
 */
package com.tellanix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellanix.glog.GLog;
import com.tellanix.glog.Kv;
import com.tellanix.glog.util.ToString;
import com.tellanix.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Saves each TellaNix call as a JSON record through glog's record files. Types 5-13 come from
 * RealAgent; 1 app info, 2 misc info, 3 device info and 4 errors are saved here. Device info (the
 * end of init), onPause (6) and errors trigger an upload of all record files; errors go to the
 * error files and URL.
 */
class RecordSaver {

    private static RecordSaver instance;

    private final Context ctx;
    /**
     * Read once in the constructor and written into every record.
     */
    private final String deviceId;

    private RecordSaver(Context ctx) {
        this.ctx = ctx;
        deviceId = DeviceInfo.getDeviceId(ctx);
    }

    /**
     * The ctx of the first call is kept for the life of the process; a ctx passed to any later
     * call is ignored.
     */
    static synchronized RecordSaver getInstance(Context ctx) {
        if (instance == null) {
            instance = new RecordSaver(ctx);
        }
        return instance;
    }

    void saveAppInfo(long time) {
        try {
            JSONObject record = newRecord(1, "appInfo", time, null);
            record.put("bundle", TellaNixConfig.RAPP_ID);
            record.put("package", ctx.getPackageName());
            // If the package is not found, NameNotFoundException skips the save, so no appInfo
            // record is written.
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            record.put("version_name", info.versionName);
            record.put("version_code", info.versionCode);
            // Uses file number 666 with flag false, as miscInfo does; only saveError uses file 1.
            GLog.saveRecord(ctx, 666, record.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    void saveMiscInfo(long time) {
        try {
            JSONObject record = newRecord(2, "miscInfo", time, null);
            record.put("language", Locale.getDefault().getLanguage());
            record.put("country", Locale.getDefault().getCountry());
            record.put("timezone", TimeZone.getDefault().getID());
            GLog.saveRecord(ctx, 666, record.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void saveDeviceInfo(long time) {
        try {
            JSONObject record = newRecord(3, "deviceInfo", time, null);
            // Each Kv becomes a top-level key beside the common ones. A Kv key such as "type" or
            // "time" would overwrite that common value.
            for (Kv kv : new DeviceInfo(ctx).toKvList()) {
                record.put(kv.key, kv.value);
            }
            GLog.saveRecord(ctx, 666, record.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void save(int type, String name, long time, String label) {
        saveRecord(type, name, time, label, null, null);
    }

    /**
     * The long duration is boxed to Long for saveRecord; the overloads without a duration pass
     * null.
     */
    void save(int type, String name, long time, String label, long duration) {
        saveRecord(type, name, time, label, duration, null);
    }

    void save(int type, String name, long time, String label, Map<String, String> data) {
        saveRecord(type, name, time, label, null, data);
    }

    void save(int type, String name, long time, String label, long duration, Map<String, String> data) {
        saveRecord(type, name, time, label, duration, data);
    }

    /**
     * A null duration, label or data leaves that key out.
     */
    private void saveRecord(int type, String name, long time, String label, Long duration, Map<String, String> data) {
        try {
            JSONObject record = newRecord(type, name, time, label);
            record.put("duration", duration);
            // The map is nested as one object, e.g. data {k=v} becomes "data":{"k":"v"}.
            record.put("data", data == null ? null : new JSONObject(data));
            // Among the generic types, only type 6 passes true.
            GLog.saveRecord(ctx, 666, record.toString(), type == 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void saveError(String error, long time) {
        try {
            JSONObject record = newRecord(4, "error", time, null);
            record.put("error", error);
            // File number 1 with flag true, unlike the 666 used by every other record.
            GLog.saveRecord(ctx, 1, record.toString(), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void saveError(Throwable t, long time) {
        // Turns the throwable into text with ToString.of, then saves it the same way as a text
        // error.
        saveError(ToString.of(t), time);
    }

    private JSONObject newRecord(int type, String name, long time, String label) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("type", type);
        record.put("name", name);
        record.put("time", time);
        record.put("label", label);
        // Each record carries GAPP_ID, while saveAppInfo also adds RAPP_ID under "bundle".
        record.put("app_id", TellaNixConfig.GAPP_ID);
        record.put("device_id", deviceId);
        return record;
    }
}
