/*
 * Sends a per-request timing event to GLog under the name "apiStatics", unless sandbox mode is on.
 */
package com.galmera.android.utils.net;

import android.content.Context;

import com.tellanix.glog.GLog;

import java.util.HashMap;

public class HttpUtil {
    /**
     * Process-wide static flag; while true, reportTimeCost sends nothing.
     */
    private static boolean isSandbox = false;
    public static void setSandbox(boolean isSandbox) {
        HttpUtil.isSandbox = isSandbox;
    }

    public static void reportTimeCost(Context context, String uri, String code, long timeStart, String httpCode, int exceptionCode) {
        if (isSandbox) {
            return;
        }
        // A null or empty uri produces no event.
        if(uri != null && uri.length() != 0) {
           String methodName;
            int index = uri.lastIndexOf('/');
            if (index >= 0 && index < uri.length()) {
                methodName = uri.substring(index+1);
                int queryIndex = methodName.indexOf('?');
                if(queryIndex >= 0 && queryIndex < methodName.length()){
                    methodName = methodName.substring(0,queryIndex);
                }
            }else{
                methodName = uri;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("methodName", methodName);
            map.put("bizCode", "" + (code == null?"":code));
            // Measured when this runs, so timeCost includes the time the callback waited on the
            // main looper.
            map.put("timeCost", "" + (System.currentTimeMillis() - timeStart));
            map.put("httpCode", "" + (httpCode == null?"":httpCode));
            map.put("exceptionCode",""+ exceptionCode);
            map.put("url", uri);
            GLog.onEvent(context, "apiStatics", map);
        }
    }
}
