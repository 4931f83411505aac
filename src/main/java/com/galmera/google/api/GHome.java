/*
 * Implements the game-facing IGHomeApi facade as one shared instance. Most calls hop onto the UI
 * thread, forward to the GHCApi core, and usually remap handshake or network failures to
 * ERROR_NETWORK_NOT_AVAILABLE before invoking the caller's callback. initialize runs toInitial,
 * which sets up the advertising id, activation, logging and the core, and then fetches the client
 * config. That config sets guestCanPay and loginType and turns on login channels through
 * setInitChannel. login sets the static isGuest flag, bindAccount recomputes it and logout clears
 * it, and toPay combines isGuest with guestCanPay to decide whether a guest may pay. Several
 * interface methods only answer synchronously with ERROR_OPERATION_NOT_SUPPORTED and a shared
 * empty map.
 */
package com.galmera.google.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.login.LoginManager;
import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.ConsoleAdapter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.HttpUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.CustomDialog;
import com.galmera.google.GuestUpgradeDialog;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.contants.Constants;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.pay.GooglePlayPay;
import com.galmera.google.pay.SkuDetail;
import com.galmera.google.share.GooglePlusShare;
import com.galmera.google.utils.ResourceFinder;
import com.galmera.google.utils.TimeZoneUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.tellanix.glog.GLog;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GHome implements IGHomeApi {

    /**
     * Static guard against overlapping logins. login clears it while a login is in flight, and the
     * login handler, logout and toInitial set it back to true.
     */
    private static boolean canLogin = true;
    private static GHome instance = null;
    /**
     * The same empty map instance is passed as data to every caller of the unsupported operations,
     * and on the guest refusal path in toPay.
     */
    private static HashMap<String, String> emptyHashMap = new HashMap<>();
    static final String TAG = "GHome";

    /**
     * Handler stored by the most recent resume call. setInitChannel hands it to the LINE login
     * setup, so it is null there unless resume ran before the client config arrived.
     */
    private GHCApi.ResultHandler mResultHandler;
    /**
     * The last login mode dialog opened by loginNoResume, kept statically so destrory can cancel
     * it if it is still set.
     */
    public static SelectModeDialog dialog;
    /**
     * Code and message returned synchronously by the stubbed operations such as switchAccount,
     * getTicket, checkOrder and scanQRCode.
     */
    private static final int ERROR_OPERATION_NOT_SUPPORTED = -10869613;
    private static final String ERROR_OPERATION_NOT_SUPPORTED_MSG = "操作不支持！";
    /**
     * Set to true by setInitChannel when the config enables LINE login. It gates Growthy start and
     * stop in resume and pause, and the whole body of checkLineAuth; nothing in this class sets it
     * back to false.
     */
    private boolean initLineLogin = false;
    /**
     * App id from the last toInitial call. toPay uses it when the core asks for re-initialisation,
     * so it is null if pay runs before any initialize.
     */
    private static String initAppId;

    private BillingClient billingClient;

    /**
     * String flag taken from the config's guestPayStatus. The value "0" blocks payment for guest
     * accounts in toPay, and any other value allows it. It starts as "0" and falls back to "0"
     * whenever the config lacks the value.
     */
    private String guestCanPay = "0";
    /**
     * Login channel mask from the config's login_type. It is handed to the mode selection and
     * guest upgrade dialogs, and stays empty until a successful config fetch reads it.
     */
    private String loginType = "";
    /**
     * True while the logged-in account is an unbound guest. login and bindAccount set it from
     * their responses, logout clears it, and toPay reads it.
     */
    public static boolean isGuest = false;

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static GHome getInstance() {
        if (instance == null) {
            synchronized (GHome.class) {
                if (instance == null) {
                    instance = new GHome();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAnalyticsData(final Activity activity, String game_rid, String analyticsJson) {

        Bundle bundle = new Bundle();
        bundle.putString("analytics_json", analyticsJson);
        bundle.putString("request_timestamp", TimeZoneUtil.getBeijingTime());
        bundle.putString("local_timestamp", TimeZoneUtil.getLocalTime());

    }

    @Override
    public void setCountryHostConfig(int code) {

        GHCApi.my_setCountryHost(code);
    }

    @Override
    public void setReleaseEnvironment(boolean isRelease) {

        GHCApi.my_setReleaseEnvironment(isRelease);
    }

    @Override
    public void create(Activity context) {
    }

    /**
     * Reports one combined result for core setup plus the client config fetch.
     * ErrorCode.setErrorMsg runs first, on the caller's thread, before any handler below calls
     * ErrorCode.getErrMsg.
     */
    @Override
    public void initialize(final Activity activity, final String appId, final IGHomeApi.Callback callback) {
        
        ErrorCode.setErrorMsg(activity);

        // Activity.runOnUiThread runs the block at once when already on the UI thread and posts it
        // to the UI queue otherwise. The same holds for every forwarding method below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                toInitial(activity, appId, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        // Both network codes are collapsed into ERROR_NETWORK_NOT_AVAILABLE, so callers handle a
                        // single network-failure code. Any other result from toInitial still goes
                        // on to fetch the client config.
                        if (code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE || code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                            Log.error("GHome", "network error");
                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {

                            // The config request carries an empty parameter map and goes out
                            // through the unsigned post.
                            HashMap param = new HashMap();
                            GHomeRequest.PostNoSign(activity, Domain.HOST + "/fh/basic/getClientConfig", param, new GHCApi.ResultHandler() {
                                @Override
                                public void handleResult(int code, String msg, Map<String, String> data) {

                                    // Config.initStat is set to NO_INIT when the config fetch hits a
                                    // network failure and to INIT_OK when it succeeds.
                                    if (code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE || code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                                        Config.initStat = Config.NO_INIT;
                                        Log.error("GHome", "network error");
                                        callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);

                                    } else if (code == 0) {
                                        Config.initStat = Config.INIT_OK;

                                        Log.debug(TAG, "GETCLIENTCONFIG code = " + code + ",msg = " + msg + ",data = " + data.toString());
                                        String guestPayStatus = "";
                                        try {
                                            // The body arrives as a JSON string under "data", and
                                            // its "config" field is itself a JSON string that
                                            // needs a second parse. For example, a config of
                                            // {"guestPayStatus":"1","login_type":"0000101"} gives
                                            // guestCanPay "1" and turns on Google and guest login.
                                            String dataStr = data.get("data");
                                            Log.debug(TAG, "dataStr = " + dataStr);
                                            // An empty body or empty config still reports code 0.
                                            // Payment for guests then stays blocked and no login
                                            // channel is set up.
                                            if (TextUtils.isEmpty(dataStr)) {
                                                guestCanPay = "0";
                                                callback.callback(0, ErrorCode.getErrMsg(0), data);
                                                return;
                                            }

                                            JSONObject json = new JSONObject(dataStr);
                                            String configStr = json.getString("config");
                                            Log.debug(TAG, "configStr = " + configStr);
                                            if (TextUtils.isEmpty(configStr)) {
                                                guestCanPay = "0";
                                                callback.callback(0, ErrorCode.getErrMsg(0), data);
                                                return;
                                            }

                                            json = new JSONObject(configStr);
                                            // getString throws when a key is missing, which jumps
                                            // to the catch. A missing guestPayStatus skips
                                            // login_type and setInitChannel entirely, while a
                                            // missing login_type still keeps the guestPayStatus
                                            // already read.
                                            guestPayStatus = json.getString("guestPayStatus");

                                            loginType = json.getString("login_type");
                                            setInitChannel(activity, loginType);
                                        } catch (Exception e) {

                                            // Parse failures are only logged. The code after the
                                            // catch still reports success, using whatever
                                            // guestPayStatus was read before the failure.
                                            Log.debug(TAG, "config json error"  + e.getMessage()); e.printStackTrace();

                                        }

                                        Log.debug(TAG, "guestPayStatus >>>" + guestPayStatus + "<<<");
                                        if (TextUtils.isEmpty(guestPayStatus)) {

                                            guestCanPay = "0";
                                        } else {
                                            guestCanPay = guestPayStatus;
                                        }


                                        callback.callback(0, ErrorCode.getErrMsg(0), data);

                                    } else {
                                        // Codes other than 0 and the two network codes pass
                                        // through unchanged, and Config.initStat keeps its
                                        // previous value.
                                        callback.callback(code, msg, data);
                                    }


                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start(Activity activity) {
    }

    /**
     * Runs the login flow on the UI thread. On success it derives isGuest from the response and
     * reports device identifiers to GLog before passing the result on.
     */
    @Override
    public void login(final Activity activity, final IGHomeApi.Callback callback) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!canLogin) {
                    callback.callback(ErrorCode.ERROR_IS_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_IS_LOGIN), new HashMap<String, String>());
                    Log.debug(TAG, "cannot login");
                    return;
                }
                // The flag is cleared before the asynchronous login starts and restored in the
                // handler for every outcome. A second login during that window gets ERROR_IS_LOGIN.
                canLogin = false;

                loginNoResume(activity, false, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        canLogin = true;

                        if (code == 0) {

                            // isGuest ends true only when the response's "isGuest" is exactly
                            // "true" and "isBind" is not "true". For example, "true"/"true" gives
                            // false, "true" with no isBind gives true, and a missing isGuest gives
                            // false.
                            String isGuestStr = data.get("isGuest");
                            if (TextUtils.isEmpty(isGuestStr)) {
                                isGuest = false;
                                Log.debug(TAG, "data.get = null, GHome.isGuest false");
                            } else {
                                if (isGuestStr.equals("true")) {
                                    isGuest = true;
                                    Log.debug(TAG, "GHome.isGuest true");
                                } else {
                                    isGuest = false;
                                    Log.debug(TAG, "GHome.isGuest false");
                                }
                                isGuest = isGuestStr.equals("true");
                            }

                            if (isGuest && data.get("isBind") != null && data.get("isBind").equals("true")) {

                                isGuest = false;
                            }

                            // When phone_md5 is non-empty, the three hashed identifiers are
                            // reported. Otherwise userid fills all three slots.
                            if (data.get("phone_md5") != null && !data.get("phone_md5").equals("")) {

                                GLog.reportAppInfo(data.get("phone_md5"), data.get("mid_md5"), data.get("sndaid_md5"));
                            } else {

                                GLog.reportAppInfo(data.get("userid"), data.get("userid"), data.get("userid"));

                            }
                        }

                        // Only ERROR_SHAKEHAND_ERROR is remapped here, because loginNoResume already turns
                        // both network codes into ERROR_NETWORK_NOT_AVAILABLE.
                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                            Log.error("GHome", "network error");
                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {
                            callback.callback(code, msg, data);

                        }


                    }
                });

            }
        });

    }

    /**
     * Overload that only logs the outcome; the caller gets no result.
     */
    @Override
    public void loginArea(Activity activity, String areaId) {

        loginArea(activity, areaId, new Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                Log.debug(TAG, "loginArea code=" + code + ",msg=" + message);
            }
        });
    }

    /**
     * Selects the game area through the core on the UI thread. Only ERROR_SHAKEHAND_ERROR is
     * remapped here, so ERROR_NETWORK_NOT_AVAILABLE and every other code reach the caller
     * unchanged.
     */
    public void loginArea(final Activity activity, final String areaId, final IGHomeApi.Callback callback) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.debug(TAG, "callInUIThread, loginArea");

                GHCApi.my_loginArea(activity, areaId, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                            Log.error("GHome", "handshake network error");
                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {


                            callback.callback(code, msg, data);

                        }

                    }
                });


            }
        });
    }

    /**
     * areaName is not forwarded, so this behaves exactly like the two-argument overload with a
     * logging callback.
     */
    @Override
    public void loginArea(Activity activity, String areaId, String areaName) {

        loginArea(activity, areaId, new Callback() {
            @Override
            public void callback(int code, String message, Map<String, String> data) {
                Log.debug(TAG, "loginArea code=" + code + ",msg=" + message);
            }
        });
    }

    /**
     * canLogin and isGuest are reset before the core logout is requested, so they end up cleared
     * even when the core reports an error.
     */
    @Override
    public void logout(final Activity activity, final IGHomeApi.Callback callback) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canLogin = true;
                isGuest = false;
                Log.debug(TAG, "callInUIThread, logout");
                GHCApi.my_logout(activity, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        callback.callback(code, msg, data);
                    }
                });


            }
        });

    }

    /**
     * Answers synchronously on the calling thread, without touching the core.
     */
    @Override
    public void switchAccount(Activity activity, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    /**
     * The guest payment check and the core payment both happen in toPay; this wrapper only turns
     * the handshake error into ERROR_NETWORK_NOT_AVAILABLE.
     */
    @Override
    public void pay(final Activity activity, final String traceNo, final String areaId, final String productId, final String orderInfo, final IGHomeApi.Callback callback) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                toPay(activity, traceNo, areaId, productId, orderInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {


                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                            Log.error("GHome", "handshake network error");

                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {

                            callback.callback(code, msg, data);
                        }


                    }
                });


            }
        });
    }

    /**
     * Same as the six-argument form with an empty orderInfo.
     */
    public void pay(Activity activity, String traceNo, String areaId, String productId, IGHomeApi.Callback callback) {

        pay(activity, traceNo, areaId, productId, "", callback);
    }

    /**
     * areaName and productName are not passed on, so the call reaches toPay exactly as the
     * six-argument form does.
     */
    @Override
    public void pay(final Activity activity, String traceNo, final String areaId, final String productId, String areaName, String productName, final String orderInfo, IGHomeApi.Callback callback) {


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                toPay(activity, traceNo, areaId, productId, orderInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                            Log.error("GHome", "handshake network error");
                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {

                            callback.callback(code, msg, data);
                        }


                    }
                });

            }
        });
    }

    @Override
    public void getTicket(Activity activity, String serverId, String areaId, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);

    }

    @Override
    public void showFloatIcon(Activity activity, boolean visible, int position) {
    }

    /**
     * Growthy is stopped only when the config enabled LINE login, matching the start in resume.
     * GLog is paused on every call.
     */
    @Override
    public void pause(Activity activity) {

        if (initLineLogin) {
            Log.debug(TAG, "GrowthyManager.stop");
            GrowthyManager.stop();
        }

        GLog.onPause(activity);
    }

    /**
     * Stores the handler for setInitChannel; resume must run before the client config arrives for
     * LINE login setup to receive it.
     */
    @Override
    public void resume(Activity activity, GHCApi.ResultHandler resultHandler) {

        this.mResultHandler = resultHandler;

        if (initLineLogin) {
            Log.debug(TAG, "GrowthyManager.start");
            GrowthyManager.start();
        }
        GLog.onResume(activity);

    }

    @Override
    public void restart(Activity activity) {
    }

    @Override
    public void stop(Activity activity) {
    }

    @Override
    public void destroy(Activity activity) {

    }

    @Override
    public String getChannelCode() {
        return "";
    }

    @Override
    public void setGameEngine(String engineName) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * 检测line授权是否过期
     */
    public void checkLineAuth(final Activity activity, final IGHomeApi.Callback2 callback){
        // Does nothing and never calls back unless LINE login was enabled and the saved LoginType
        // is "line". After a refresh, the callback fires only with LINE_BIND_CANCEL, either when
        // the refresh fails or when the account is no longer authorised. A still-valid session
        // produces no callback at all.
        if (initLineLogin) {
            // This local hides the loginType field. It reads the type saved in shared preferences,
            // not the mask from the client config.
            String loginType = SharedPreferencesUtil.getSharedPreferencesValue(activity, "LoginType", "");
            if(loginType.equals("line")){
                AuthManager authManager = AuthManager.getInstance();
                authManager.refresh(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    @Override
                    public void onCallback(Boolean refreshed, com.linecorp.trident.android.binding.Error error) {
                        if(refreshed){
                            Log.info(TAG, "refresh  >>aBoolean " + refreshed);
                            if(AuthManager.getInstance().isAuthorized()){
                                Log.info(TAG, "isAuthorized >>aBoolean " + refreshed);


                            }else {
                                callback.callback(Constants.LINE_BIND_CANCEL, "line授权取消", null);

                                Log.info(TAG, "isAuthorized >>aBoolean " + refreshed);


                            }

                        }else {
                            callback.callback(Constants.LINE_BIND_CANCEL, "line授权取消", null);
                            Log.info(TAG, "refresh  >>aBoolean " + refreshed);

                        }
                    }
                });
            }
        }


    }
    @Override
    public void getAreaConfig(Activity activity, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    @Override
    public void getProductConfig(Activity activity, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    @Override
    public void doExtend(Activity activity, int command, Map<String, String> extendData, IGHomeApi.Callback callback) {


        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);

    }

    @Override
    public void checkOrder(Activity activity, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    @Override
    public void reorder(Activity activity, IGHomeApi.Callback callback) {


        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    @Override
    public void scanQRCode(Activity activity, String content, IGHomeApi.Callback callback) {

        callback.callback(ERROR_OPERATION_NOT_SUPPORTED, ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap);
    }

    /**
     * Records the app id and version in global constants, then moves to a worker thread because
     * reading the advertising id is a blocking call. The core setup is posted back to the UI
     * thread after activation has been started.
     */
    private void toInitial(final Activity context, final String appId, final GHCApi.ResultHandler handler) {

        GHome.initAppId = appId;
        GlConstants.CONFIG_APPID = appId;
        GlConstants.CONFIG_APPVERSION = getVersionName(context);
        // Re-arms the login guard on every initialize.
        canLogin = true;

        new Thread(new Runnable() {

            @Override
            public void run() {
                String advertising_id = "";
                // If the advertising id can't be read, activation and logging go ahead with an
                // empty id, and SystemInfo keeps its previous value.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertising_id = adInfo.getId();
                    SystemInfo.advertising_id = advertising_id;

                    GLog.setDeviceIdServer(advertising_id); //使用advertising_id
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.debug(TAG, "google ad = " + advertising_id);

                // Activation's result is only logged, and setup continues without checking it.
                Config.activate(context, advertising_id, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        Log.debug(TAG, "code = " + code + ",msg = " + msg);
                    }
                });

                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        HttpUtil.setSandbox(false);

                        Map<String, Object> cf = new HashMap<>();
                        // appId must be a decimal integer string, or parseInt throws on the UI
                        // thread and handler is never called. GLog gets the same number as both
                        // app id and game id.
                        cf.put("appId", Integer.parseInt(appId));
                        cf.put("gameId", Integer.parseInt(appId));
                        cf.put("sdk_version", "3.2.4.1");
                        cf.put("product_id", "galmera_global");


                        GLog.init(context, "https://stats.example/report/ge/app", cf);

                        Log.debug(TAG, "callInUIThread, initial");

                        Log.addAdapter(new ConsoleAdapter(0));

                        // The core receives the configured Google login, a Play payment and a
                        // share implementation. Its result goes to the handler supplied by
                        // initialize, which then starts the config fetch.
                        GHCApi.my_initial(context, appId, "3.2.4.1", LoginConfig.mLogin, new GooglePlayPay(), new GooglePlusShare(), handler);
                    }
                });
            }
        }).start();

    }


    /**
     * Reads login_type as a digit string counted from the right and sets up each channel whose
     * digit is "1". Each check needs the string to be long enough for its position, so for "11"
     * only the guest and Facebook digits are examined. The fourth and fifth digits from the right
     * are never read.
     */
    void setInitChannel(Activity context, String loginStr) {

        String lineLogin = "0";
        String googleLogin = "0";
        String guestLogin = "0";
        // loginStr的每一位从右往左：第1位游客登录，第2位Facebook登录，第3位Google登录，第6位Twitter登录，第7位line登录；1表示支持

        if (loginStr.length() >= 7) {

            // For "1000011", which has length 7, substring(0, 1) is "1", so LINE is enabled. The
            // other checks on that mask enable guest and Facebook and leave Google and Twitter
            // off.
            lineLogin = loginStr.substring(loginStr.length() - 7, loginStr.length() - 6);
            if (lineLogin.equals("1")) {
                initLineLogin = true;
                GrowthyManager.enableDebuggingLog(true);
                GrowthyManager.init(context,
                        ResourceFinder.getString(context, "line_app_id"),
                        true, true);

                // LINE login receives mResultHandler, which holds whatever resume stored before
                // the config arrived.
                LoginConfig.mLineLogin.initial(context, mResultHandler);
            }
        }

        if (loginStr.length() >= 3) {

            googleLogin = loginStr.substring(loginStr.length() - 3, loginStr.length() - 2);
            if (googleLogin.equals("1")) {
                LoginConfig.mLogin.initial(context, null);
            }
        }

        if (loginStr.length() >= 1) {

            // The guest digit is the last character, so any non-empty mask checks it.
            guestLogin = loginStr.substring(loginStr.length() - 1);

            if (guestLogin.equals("1")) {

                //游客登录
                LoginConfig.mGuestLogin.initial(context, null);
            }
        }

        if (loginStr.length() >= 6) {

            String twitterLogin = loginStr.substring(loginStr.length() - 6, loginStr.length() - 5);
            if (twitterLogin.equals("1")) {

                //Twitter登录
                LoginConfig.mTwitterLogin.initial(context, null);
            }
        }
        if (loginStr.length() >= 2) {

            String facebookLogin = loginStr.substring(loginStr.length() - 2, loginStr.length() - 1);
           if (facebookLogin.equals("1")) {

                //Facebook登录
                LoginConfig.mLoginFacebook.initial(context, null);
            }
        }
    }

    /**
     * Returns an empty string when the package can't be found.
     */
    private static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try {
            PackageInfo packinfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * With flag false, auto login is tried first. Success passes through, network codes become
     * ERROR_NETWORK_NOT_AVAILABLE, and any other failure opens the mode selection dialog. With flag
     * true, the dialog opens directly.
     */
    private void loginNoResume(final Activity context, final boolean flag, final GHCApi.ResultHandler handler) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, login");
                if (!flag) {


                    Login.autoLogin(context, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> data) {
                            android.util.Log.d(TAG, "code = " + code + ",msg = " + msg + ",data=" + data.toString());
                            if (code == 0) {
                                if (handler != null) {

                                    handler.handleResult(0, ErrorCode.getErrMsg(0), data);
                                }

                            } else if (code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE || code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                                Log.error("GHome", "network error");
                                handler.handleResult(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);

                            } else {

                                // Any other auto-login failure falls back to the mode dialog. The
                                // dialog gets the same handler and reports the final login result
                                // through it.
                                dialog = new SelectModeDialog(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"), loginType, flag, handler);
                                dialog.show();
                            }
                        }
                    });
                } else {


                    // With flag true, auto login is skipped; the dialog gets flag true and the
                    // current loginType.
                    dialog = new SelectModeDialog(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"), loginType, flag, handler);
                    dialog.show();

                }

            }
        });
    }

    /**
     * Guest accounts are refused when the config forbids guest payment; otherwise payment goes
     * through the core. A result code of 2 triggers a full re-initialisation with the stored app
     * id followed by one retry, and other codes reach handler directly.
     */
    private void toPay(final Activity context, final String traceNo, final String areaId, final String productId, final String extendInfo, final GHCApi.ResultHandler handler) {
        context.runOnUiThread(new Runnable() {
            public void run() {


                Log.debug(TAG, "callInUIThread, pay. guest can pay = " + (!isGuest || !guestCanPay.equals("0")));

                // Example: isGuest true with guestCanPay "0" shows the notice, and the fixed
                // refusal code reaches handler only when the button is pressed. guestCanPay "1",
                // or a non-guest account, skips the notice and goes on to the core.
                if (isGuest && guestCanPay.equals("0")) {

                    new CustomDialog.Builder(context)
                            .setTitle("Your current status is a tourist. You can't use payment service. Please complete the upgrade as soon as possible.")
                            .setRightString("Got it")
                            .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    dialog.cancel();

                                    handler.handleResult(-10869509, ErrorCode.getErrMsg(-10869509), emptyHashMap);

                                }
                            })
                            .create()
                            .show();

                    return;
                }



                GHCApi.my_pay(context, traceNo, areaId, productId, extendInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        if (code == ErrorCode.ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR) {

                            new CustomDialog.Builder(context)
                                    .setTitle("Unable to provide payment services, you need to download the google base component。")
                                    .setRightString("Got it")
                                    .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, View v) {
                                            dialog.cancel();

                                            handler.handleResult(ErrorCode.ERROR_PAY_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_CANCELED), emptyHashMap);
                                        }
                                    })
                                    .create()
                                    .show();


                        }

                        // 2: the core has to be initialized again before paying
                        if (code == 2) {

                            Log.debug(TAG, "2 to GHome.initial");

                            // Re-initialising also re-reads the client config, so guestCanPay and
                            // loginType are refreshed before the retry. The retry runs whatever
                            // code initialize reports.
                            GHome.getInstance().initialize(context, initAppId, new IGHomeApi.Callback() {
                                @Override
                                public void callback(int code, String msg, Map<String, String> data) {

                                    Log.debug(TAG, "2 to GHome.pay" + initAppId + "3.2.4.1");

                                    GHCApi.my_pay(context, traceNo, areaId, productId, extendInfo, new GHCApi.ResultHandler() {
                                        @Override
                                        public void handleResult(int code, String msg, Map<String, String> data) {
                                            Log.debug(TAG, "code" + code);
                                            if (code == ErrorCode.ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR) {

                                                new CustomDialog.Builder(context)
                                                        .setTitle("无法提供支付服务，需下载google基础组件")
                                                        .setRightString("知道了")
                                                        .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                                            @Override
                                                            public void onClick(Dialog dialog, View v) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .create()
                                                        .show();

                                            }
                                            // The retry's result always goes to handler unchanged;
                                            // after a billing-unsupported code, the notice is
                                            // shown and the same code is still delivered.
                                            handler.handleResult(code, msg, data);
                                        }
                                    });
                                }
                            });
                        }else {
                            handler.handleResult(code, msg, data);

                        }

                    }
                });

            }
        });
    }

    /**
     * Asks the core to tear down and remaps only the handshake code. Any open login mode dialog is
     * cancelled in the same UI-thread block that issues the request.
     */
    public void destrory(final Activity activity, final IGHomeApi.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, destrory");
                GHCApi.my_destrory(activity, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                            Log.error("GHome", "network error");

                            callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                        } else {
                            callback.callback(code, msg, data);

                        }

                    }
                });

                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * The handler is passed straight through, so share results reach the caller with no code
     * remapping.
     */
    public void shareContent(final Activity activity, final String picPath, final String content, final GHCApi.ResultHandler handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, shareContent");
                GHCApi.my_shareContent(activity, picPath, content, handler);
            }
        });
    }

    public void shareBroadcast(final Activity activity, final String picPath, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, shareBroadcast");
                GHCApi.my_shareBroadcast(activity, picPath, content);
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the other forwarders, and returns the core's answer as
     * is.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "handleActivityResult");
        return GHCApi.my_handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards every code unchanged, including handshake errors.
     */
    public void queryAreaInfo(final Activity activity, final IGHomeApi.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryAreaInfo");
                GHCApi.my_queryAreaInfo(activity, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        callback.callback(code, msg, data);
                    }
                });
            }
        });
    }

    /**
     * The handler goes straight to the core, so product results are not remapped.
     */
    public void queryProductInfo(final Activity activity, final GHCApi.ResultHandler handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryProductInfo");
                GHCApi.my_queryProductInfo(activity, handler);
            }
        });
    }

    /**
     * Opens the guest upgrade dialog directly on the calling thread rather than posting to the UI
     * thread. Whatever the dialog reports, the Facebook, Google and LINE sessions are cleared
     * first, then isGuest is recomputed and the code is mapped to bind-specific errors.
     */
    public void bindAccount(final Activity activity, final IGHomeApi.Callback callback) {
        new GuestUpgradeDialog(activity, ResourceHelper.getId(activity, "R.style.GLCustomDialog"),
                loginType, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {

                LoginManager.getInstance().logOut();
                GooglePlusLogin.mEmail = null;
                AuthManager.getInstance().signOut();


                // Unlike login, isBind is not consulted here; only the isGuest value decides the
                // flag.
                String isGuestStr = data.get("isGuest");
                if (TextUtils.isEmpty(isGuestStr)) {
                    isGuest = false;
                    Log.debug(TAG, "bind data.get = null, GHome.isGuest false");
                } else {

                    if (isGuestStr.equals("true")) {
                        isGuest = true;
                    Log.debug(TAG, "bind GHome.isGuest true");
                    } else {
                        isGuest = false;
                    Log.debug(TAG, "bind GHome.isGuest false");
                    }
                }

                // Codes GHOME_LOGIN_CANCEL and ERROR_LOGIN_CANCELED are reported as ERROR_BIND_CANCEL, and
                // ERROR_LOGIN_FAILED as ERROR_BIND_FAIL.
                if (code == Constants.GHOME_LOGIN_CANCEL) {

                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL);
                    code = ErrorCode.ERROR_BIND_CANCEL;
                }

                if (code == ErrorCode.ERROR_LOGIN_FAILED) {

                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_FAIL);
                    code = ErrorCode.ERROR_BIND_FAIL;
                }

                if (code == ErrorCode.ERROR_LOGIN_CANCELED) {

                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL);
                    code = ErrorCode.ERROR_BIND_CANCEL;

                }

                // The handshake code becomes ERROR_NETWORK_NOT_AVAILABLE. Code 601 keeps its
                // number, but its message is replaced by the localised gl_has_bind_account text.
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {

                    Log.error("GHome", "hand shake network error");
                    callback.callback(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                } else if (code == 601) {
                    callback.callback(601, ResourceFinder.getString(activity, "gl_has_bind_account"), data);
                } else {
                    callback.callback(code, msg, data);

                }

            }
        }).show();

    }

    /**
     * Queries in-app product details from Play Billing and returns them as a JSON array of
     * SkuDetail. Until Config reports a successful initialisation, it fails at once with -1 and a
     * null data value.
     */
    @Override
    public void getGoogleProductInfo(final Activity activity, final List<String> skuList, final IGHomeApi.Callback2 callback) {
        if(!Config.initOK()) {
            callback.callback(-1, ResourceFinder.getString(activity, "gl_query_product_info_failed"), null);
            return;
        }
        // A new BillingClient is built on each call and replaces the field. Its purchase listener
        // ignores updates, so this client only serves queries.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    }
                })
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponse) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Only INAPP products are queried, so subscription ids in skuList return no
                    // details.
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int _responseCode, List<SkuDetails> _skuDetailsList) {
                                    if(_responseCode == BillingClient.BillingResponse.OK) {
                                        // An OK response with a null or empty detail list is
                                        // reported as -1, not as an empty JSON array.
                                        if (_skuDetailsList != null && _skuDetailsList.size() > 0) {
                                            List<SkuDetail> list = new ArrayList<>();
                                            for(SkuDetails detail : _skuDetailsList) {
                                                SkuDetail sku = new SkuDetail();
                                                sku.setPrice(detail.getPrice());
                                                sku.setDescription(detail.getDescription());
                                                // Play reports the price in micros, so a price of
                                                // 0.99 arrives as 990000.
                                                sku.setPrice_amount_micros(detail.getPriceAmountMicros());
                                                sku.setPrice_currency_code(detail.getPriceCurrencyCode());
                                                sku.setProductId(detail.getSku());
                                                sku.setTitle(detail.getTitle());
                                                sku.setType(detail.getType());
                                                list.add(sku);
                                            }
                                            Gson gson = new Gson();
                                            // Success carries code 0, an empty message and the
                                            // JSON text as data.
                                            callback.callback(0, "", gson.toJson(list));
                                        } else {
                                            callback.callback(-1, ResourceFinder.getString(activity, "gl_query_product_info_failed"), null);
                                        }
                                    }
                                    else {
                                        callback.callback(-1, ResourceFinder.getString(activity, "gl_query_product_info_failed"), null);
                                    }
                                }
                            });
                } else {
                    // Every failure path, including a failed setup, uses -1 with the localised
                    // query-failed message and null data.
                    callback.callback(-1, ResourceFinder.getString(activity, "gl_query_product_info_failed"), null);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported as -1 through the same callback, and the connection is
                // not restarted here.
                callback.callback(-1, ResourceFinder.getString(activity, "gl_query_product_info_failed"), null);
            }
        });
    }
}
