package com.galmera.ghomecore.util;

import android.content.Context;

import com.tellanix.model.DeviceInfo;

/**
 * Phone and device info as JSON text, posted with the device activation.
 */
public class PhoneInfoUtil {

    public static String getInfoJson(Context ctx) {
        return new DeviceInfo(ctx).toString();
    }
}
