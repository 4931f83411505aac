package com.galmera.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tellanix.model.DeviceInfo;

/**
 * Device ids sent with the SDK's requests.
 */
public class SystemInfo {
    /**
     * Set by GHome once the advertising id is known.
     */
    public static String advertising_id;

    /**
     * The advertising id if known, else ANDROID_ID (which may be null).
     */
    public static String getDeviceIdAndroidId(Context ctx) {
        if (!TextUtils.isEmpty(advertising_id)) {
            return advertising_id;
        }
        return getAndroidId(ctx);
    }

    public static String getAndroidId(Context ctx) {
        return DeviceInfo.getAndroidId(ctx);
    }
}
