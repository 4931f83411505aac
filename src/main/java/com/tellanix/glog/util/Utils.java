/*
 * Gives the app id the manifest declares, read through ManifestUtil.
 */
package com.tellanix.glog.util;

import android.content.Context;

import com.galmera.android.utils.ManifestUtil;

public class Utils {

    /**
     * The manifest meta-data TELLANIX_APPID.
     */
    public static String getAppIdFromMetaData(Context context) {
        return ManifestUtil.getMetaData(context, "TELLANIX_APPID");
    }
}
