/*
 * Runs one HTTP POST and hands the outcome to the overridable onSuccess and onFailure hooks on the
 * main thread. run() sends the stored uri, body, signature and headers through HttpConnecter.post.
 * It then checks in turn for an exception, a null response, a body not wrapped in braces, an
 * unparsed map and a code other than "0". Each path posts a Runnable to a main-looper Handler that
 * reports timing through HttpUtil.reportTimeCost and calls one hook. The base hooks do nothing, so
 * subclasses override them to receive results.
 */
package com.galmera.android.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;

import java.util.Map;

public class GLPostRequest implements Runnable {
    private static final String TAG = "GLPostRequest";
    public static final String POST = "post";

    /**
     * request type
     */
    private String method = POST;

    /**
     * request uri
     */
    private String uri;

    /**
     * post data
     */
    private String postStr = "";

    /**
     * signature
     */
    private String signStr = "";

    /**
     * header map
     */
    private Map<String, String> mapHeader = null;

    private Context context = null;

    /**
     * method is always set to POST here; mapHeader is passed unchanged to HttpConnecter.setHeader,
     * which iterates it.
     */
    public GLPostRequest(final Context context, String uri, String postStr,
                         String signStr, Map<String, String> mapHeader) {
        this.context = context;
        this.uri = uri;
        this.method = POST;
        this.postStr = postStr;
        this.signStr = signStr;
        this.mapHeader = mapHeader;
    }


    @Override
    public void run() {
        /**
         * 向服务器请求数据
         */
        final long startTime = System.currentTimeMillis();
        String response;
        try {
            // Connect, write and read errors land in the catch below; a status outside 200–399
            // does not throw but yields a null response.
            response = HttpConnecter.post(uri, postStr, signStr,  mapHeader);
        } catch(Exception e){
            Log.exception(e.getMessage(), e);
            //request failed with an exception
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The exception and null-response paths report an empty httpCode, while the
                    // two format-failure paths below report "200" because a body was received.
                    HttpUtil.reportTimeCost(context, uri, "", startTime, "", -10869791);
                    onFailure(null);
                }
            });
            return;
        }
        Log.debug(TAG, "response = " + response);
        if (response == null) {
            //响应数据为空
            Log.exception("response data is null.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, "", startTime, "", -10869792);
                    onFailure(null);
                }
            });
            return;
        }

        // Only the first and last characters are checked, so a JSON array or a body with leading
        // spaces is rejected here before any parsing.
        if (!response.startsWith("{") || !response.endsWith("}")) {
            //响应数据格式非json
            Log.exception("response data is not json format.");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The non-JSON path and the unparsed-map path below report the same exception
                    // code.
                    HttpUtil.reportTimeCost(context, uri, "", startTime, "200", -10869794);
                    onFailure(null);
                }
            });
            return;
        }

        /**
         * 解析返回数据
         */
        final Map map = JsonUtil.bindDataToModel(response);
        Log.debug(TAG, (map==null) ? "map is null" : map.toString());
        if (map == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.reportTimeCost(context, uri, "", startTime, "200", -10869794);
                    onFailure(null);
                }
            });
            return;
        }

        // The code field is cast to String; only "0" counts as success and every other value takes
        // the failure branch.
        final String code = (String) map.get("code");
        if (code.equals("0")) {
            // 请求成功
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(map);
                    // On success the hook runs before the report, so timeCost also includes the
                    // time onSuccess takes; the failure paths report first.
                    HttpUtil.reportTimeCost(context, uri, code, startTime, "200", 0);
                }
            });

        } else {
            //请求失败
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Business failures report an empty bizCode and httpCode rather than the
                    // received code.
                    HttpUtil.reportTimeCost(context, uri,"",startTime,"",-10869793);
                    if (code.equals("18")) {
                        // token wrong
                        HttpConfig.RANDOM_KEY = RandomUtil.getRandomKey();
                        HttpConfig.TOKEN = "";
                        Log.debug(TAG, "code = "+code+",fail=verify token fail");
                        if(map.get("msg") != null){
                            map.put("msg", "Network's response is invalid.");
                        }
                        if(map.get("message") != null){
                            map.put("message", "Network's response is invalid.");
                        }
                    }
                    onFailure(map);
                }
            });

        }
    }

    /**
     * Called on the main thread with the parsed map when code is "0".
     */
    protected void onSuccess(Map<?, ?> map) {

    }

    /**
     * Called on the main thread; map is null for exception, null-response and parse failures, and
     * is the parsed map (possibly rewritten for code "18") for business failures.
     */
    protected void onFailure(Map<?, ?> map) {

    }
}
