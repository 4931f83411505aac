/*
 * Turns a parameter map into a form-encoded POST body, runs it asynchronously through
 * GLRequestExecutor and reports back through GHCApi.ResultHandler. sortParamsMap lowercases and
 * sorts the keys and drops blank values. getHttpPostStr joins them as name=value pairs and
 * encrypts the result with DES.des3Encrypt under HttpConfig.RANDOM_KEY, while getHttpPostStrNo3ds
 * leaves it plain. Post signs with sign3, PostNoSign sends no signature, and PostSecurity first
 * runs Init.handshake, signs with sign2 and decrypts the reply. Every request carries
 * getCommonHeader; success yields code 0 with the reply under "data", failure the server code and
 * message or a network-not-available default.
 */
package com.galmera.ghomecore.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.json.Converter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.init.Init;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class GHomeRequest {
    public static final String TAG = "GHCore-GHomeRequest";

    public interface IHttpResultHandler {
        void handleResult(int errorCode, String errorMsg, Object objData);
    }

    public static void Post(Context ctx, String url, Map<String, String> params,
                            GHCApi.ResultHandler handler) {
        // Headers are built at call time, so the HttpConfig.TOKEN current at that moment goes out
        // with the request.
        Post(ctx, url, params, getCommonHeader(ctx), handler);
    }

    public static void PostNoSign(Context ctx, String url, Map<String, String> params,
                            GHCApi.ResultHandler handler) {
        PostNoSign(ctx, url, params, getCommonHeader(ctx), handler);
    }


    /**
     * Null or empty params give a null sorted map, so the request is sent with an empty body and
     * an empty signature.
     */
    public static void Post(Context ctx, final String url, Map<String, String> params, Map<String, String> headers,
                            final GHCApi.ResultHandler handler) {


        TreeMap<String, String> paramsMap = sortParamsMap(params);

        String postStr = "";
        String sign = "";
        if (paramsMap != null) {
            // The signature covers the same sorted, lowercased map that the body encodes, and is
            // uppercased.
            sign = SignHelper.sign3(HttpConfig.RANDOM_KEY, paramsMap).toUpperCase();
            postStr = getHttpPostStr(HttpConfig.RANDOM_KEY, paramsMap);
        }

        // The callbacks capture handler, so with a null handler the outcome is only logged on
        // failure and dropped on success.
        final GLPostRequest request = new GLPostRequest(ctx, url, postStr, sign, headers) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                HashMap<String, String> resultMap = new HashMap<>();
                // Only the "data" entry is passed on. If the reply has none, the handler still
                // gets code 0 with null under "data".
                resultMap.put("data", (String) map.get("data"));
                if (handler != null) {
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                int errCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                String errMsg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                // The server's code replaces the default only when a message is present, and it
                // must then be a decimal integer string for Integer.parseInt.
                if (map != null && map.get("message") != null) {
                    errCode = Integer.parseInt(map.get("code").toString());
                    errMsg = (String) map.get("message");
                }
                Log.debug(TAG, "code " + errCode + "," + errMsg);
                if (handler != null) {
                    // Failures always hand over an empty map, never null.
                    handler.handleResult(errCode, errMsg, new HashMap<String, String>());
                }
            }
        };
        GLRequestExecutor.doAsync(request);
    }

    /**
     * Same flow as Post, but the body is the plain encoded string and the signature argument is
     * null.
     */
    public static void PostNoSign(Context ctx, final String url, Map<String, String> params, Map<String, String> headers,
                            final GHCApi.ResultHandler handler) {


        TreeMap<String, String> paramsMap = sortParamsMap(params);

        String postStr = "";

        if (paramsMap != null) {
            postStr = getHttpPostStrNo3ds(paramsMap);
        }

        final GLPostRequest request = new GLPostRequest(ctx, url, postStr, null, headers) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put("data", (String) map.get("data"));
                if (handler != null) {
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                int errCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                String errMsg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                if (map != null && map.get("message") != null) {
                    errCode = Integer.parseInt(map.get("code").toString());
                    errMsg = (String) map.get("message");
                }
                Log.debug(TAG, "code " + errCode + "," + errMsg);
                if (handler != null) {
                    handler.handleResult(errCode, errMsg, new HashMap<String, String>());
                }
            }
        };
        GLRequestExecutor.doAsync(request);
    }


    /**
     * params must be non-null, since it is logged before anything else. Nothing is sent until the
     * handshake succeeds with a non-null map; otherwise the handler gets ERROR_SHAKEHAND_ERROR and
     * no request is made.
     */
    public static void PostSecurity(final Context ctx, final String url, final Map<String, String> params,
                                     final Object response, final GHCApi.ResultHandler handler){


        Log.debug(TAG, "url = " + url + ",params = " + params.toString());

        Init.handshake(ctx, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int errorCode, String errorMsg, Map<String, String> map) {
                if (errorCode == 0 && map != null) {


                    TreeMap<String, String> paramsMap = sortParamsMap(params);

                    String postStr = "";
                    String sign = "";
                    if (paramsMap != null) {
                        // Uses sign2 over the same sorted map, where Post uses sign3.
                        sign = SignHelper.sign2(HttpConfig.RANDOM_KEY, paramsMap).toUpperCase();
                        postStr = getHttpPostStr(HttpConfig.RANDOM_KEY, paramsMap);
                    }


                    // Headers are read after the handshake returns, not when PostSecurity is
                    // called.
                    Map<String, String> headers = getCommonHeader(ctx);

                    final GLPostRequest request = new GLPostRequest(ctx, url, postStr, sign, headers) {
                        @Override
                        protected void onSuccess(Map<?, ?> map) {
                            HashMap<String, String> resultMap = new HashMap<>();
                            String result = (String) map.get("data");
                            String pBytes = "";
                            try {
                                // The reply's "data" is decrypted with the same key. On failure
                                // the handler gets ERROR_NETWORK_RESPONSE_NOT_AVAILABLE and the
                                // success path stops here, so the handler is called only once.
                                pBytes = DES.des3Decrypt(result, HttpConfig.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (handler != null) {
                                    handler.handleResult(ErrorCode.ERROR_NETWORK_RESPONSE_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_RESPONSE_NOT_AVAILABLE), new HashMap<String, String>());
                                }
                                return;
                            }
                            Log.debug(TAG, pBytes);
                            if (response != null) {
                                // When response is given, it is filled from the decrypted JSON
                                // before the handler runs, so the caller can read either it or the
                                // decrypted string under "data".
                                Converter.jsonToObject(pBytes, response);
                            }
                            resultMap.put("data", pBytes);
                            if (handler != null) {
                                handler.handleResult(0, "", resultMap);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            int errCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            String errMsg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                            Log.debug(TAG, map == null ? "map is null" : map.toString());
                            if (map != null && map.get("message") != null) {
                                errCode = Integer.parseInt(map.get("code").toString());
                                errMsg = (String) map.get("message");
                            }
                            Log.debug(TAG, "code " + errCode + "," + errMsg);
                            if (handler != null) {
                                handler.handleResult(errCode, errMsg, new HashMap<String, String>());
                            }
                        }
                    };
                    GLRequestExecutor.doAsync(request);
                } else {
                    if (handler != null) {
                        handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                    }
                }
            }
        });
    }

    /**
     * Returns null for null or empty input, but an empty map when every value is empty. Example:
     * {B=2, a=1, c=""} gives {a=1, b=2}. Keys that differ only in case collide after lowercasing,
     * and the one iterated last wins.
     */
    public static TreeMap<String, String> sortParamsMap(Map<String,String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        TreeMap<String, String> treeMap = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null && !TextUtils.isEmpty(entry.getValue())) {
                treeMap.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        return treeMap;
    }

    /**
     * Example: {a=1, b=2} becomes "a=1&b=2", with each value passed through EncoderUtil.encode,
     * before encryption with randomKey.
     */
    public static String getHttpPostStr(String randomKey, TreeMap<String, String> params) {

        StringBuilder paramStringBuilder = new StringBuilder();
        String paramString = null;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null && !TextUtils.isEmpty(entry.getValue())) {
                String name = entry.getKey();
                String value = entry.getValue();
                paramStringBuilder.append(name).append("=")
                        .append(EncoderUtil.encode(value))
                        .append("&");
            }
        }

        String resultString = "";
        if (paramStringBuilder != null) {
            resultString = paramStringBuilder.toString();
            if (resultString.length() > 0) {
                // Drops the trailing "&"; an empty map leaves "".
                resultString = resultString.substring(0, resultString
                        .length() - 1);
            }
        }

        try {
            // If encryption throws, the body becomes "" and the caller still sends the request.
            paramString = DES.des3Encrypt(resultString, randomKey);

        } catch (Exception e) {
            e.printStackTrace();
            paramString = "";
        }

        return paramString;
    }

    /**
     * params must be non-null; the callers here only pass it when sortParamsMap did not return
     * null.
     */
    public static String getHttpPostStrNo3ds(TreeMap<String, String> params) {

        StringBuilder paramStringBuilder = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry != null && !TextUtils.isEmpty(entry.getValue())) {
                String name = entry.getKey();
                String value = entry.getValue();
                paramStringBuilder.append(name).append("=")
                        .append(EncoderUtil.encode(value))
                        .append("&");
            }
        }

        String resultString = "";
        if (paramStringBuilder != null) {
            resultString = paramStringBuilder.toString();
            if (resultString.length() > 0) {
                resultString = resultString.substring(0, resultString
                        .length() - 1);
            }
        }


        return resultString;
    }


    /**
     * Always returns "", whatever the arguments.
     */
    public static String getHttpSignStr(String randomKey, Map<String, String> params){
        return "";
    }

    /**
     * Builds a new map on each call. App id and version fall back to "" when the environment lacks
     * them, and X-Channel is always "google".
     */
    public static Map<String, String> getCommonHeader(Context ctx){
        Map<String,String> headerMap = new HashMap<>();
        headerMap.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID,""));
        headerMap.put("X-APP-VERSION",Environment.getValue(GlConstants.CONFIG_APPVERSION,""));
        headerMap.put("X-Channel", "google");
        headerMap.put("X-TOKEN", HttpConfig.TOKEN);
        headerMap.put("X-SDK-VERSION", Config.SDK_VERSION);
        headerMap.put("X-CHANNEL-INFO",Config.CHANNEL_SDK_VERSION);
        headerMap.put("X-HTTP-ENGINE", Config.GAME_ENGINE);
        headerMap.put("X-PROMOTERID", Config.PROMOTERID);
        headerMap.put("X-LANGUAGE", getSysLang(ctx));
        headerMap.put("X-ADVERTISINNGID", SystemInfo.getDeviceIdAndroidId(ctx));
        return  headerMap;
    }

    public static String getSysLang(Context context) {
        Locale sysLocale;
        // From API 24 the first entry of the locale list is used; older releases read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            sysLocale = context.getResources().getConfiguration().locale;
        }
        String language = sysLocale.getLanguage();
        String region = sysLocale.getCountry();
        String lang = "en";
        // Maps language and region to a server code: zh with CN or rCN gives zh-CN, and zh with
        // any other region, even an empty one, gives zh-TW. ko gives kr, th gives th, and anything
        // else gives en. Example: zh_HK gives zh-TW.
        if (language.equals("zh") && (region.equals("rCN") ||  region.equals("CN")) )  {
            lang = "zh-CN";
        } else if (language.equals("zh") && !region.equals("CN")) {
            lang = "zh-TW";
        } else if (language.equals("ko") || language.equals("rKR") || language.equals("kr") ) {
            lang = "kr";
        } else if (language.equals("th") || language.equals("rTH")|| language.equals("rth")) {
            lang = "th";
        } else {
            lang = "en";
        }
        return lang;
    }

}
