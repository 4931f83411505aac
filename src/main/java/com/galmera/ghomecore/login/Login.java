/*
 * Handles account sign-in. A public entry opens LoginActivity, the provider overload of login
 * posts a token to the matching account endpoint, and a success path stores the session and
 * notifies the caller. Two static fields carry state across these asynchronous steps:
 * mProcessLogin blocks a second interactive login until a success path clears it, and
 * mResultHandler holds the callback that later paths report to. The user id, auto key and login
 * type saved in shared preferences let autoLogin, loginArea and logout work without a new sign-in.
 * The area id saved by loginArea is read back by logout.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.util.GHomeRequest;
import com.linecorp.common.android.growthy.GrowthyManager;

import java.util.HashMap;
import java.util.Map;

public class Login {

    private final static String TAG="GHCore-Login";

    /**
     * Intent extra key under which startLoginActivity passes the guest-upgrade flag to
     * LoginActivity.
     */
    public final static String IS_GUEST_UPGRADE = "isGuestUpgrade";

    /**
     * Set true by the interactive login entry and cleared only in loginSuccess and
     * loginSuccessWithSaveData. While it is true, further calls to that entry are refused with
     * code -1.
     */
    public static boolean mProcessLogin;
    /**
     * Callback shared by the whole flow. It is assigned by the interactive login entry and by
     * autoLogin, then read by the request callbacks and by both success methods. A later call
     * therefore replaces the handler that an earlier in-flight login would have reported to.
     */
    public static GHCApi.ResultHandler mResultHandler;
    
    /**
     * Only logs. The provider login calls it through runOnUiThread, so any UI work placed here
     * already runs on the main thread.
     */
    public static void showProgressDialog(final Context context)
    {
        Log.debug(TAG, "showProgressDialog");
    }
    
    /**
     * Counterpart of showProgressDialog and also only logs. Every request result path in the
     * provider login, and both success methods, call it through runOnUiThread.
     */
    public static void dismissProgressDialog()
    {
        Log.debug(TAG, "dismissProgressDialog");
    }
    
    /**
     * Interactive entry: while mProcessLogin is true it refuses to start; otherwise it records the
     * handler and opens LoginActivity. The result arrives later through mResultHandler, not from
     * this call. Example: with two quick calls, the second caller gets handleResult(-1, "Login
     * operation in progress.", null) while the first login continues.
     */
    public static void login(final Activity mActivity, boolean showLoginDialog, boolean isGuestUpgrade, GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG,"login");
        if (mProcessLogin) {

            if (resultHandler != null) {
                resultHandler.handleResult(-1,"Login operation in progress.",null);
            }
            return;
        }

        // The flag and handler are set before the activity starts, so any result path run from
        // LoginActivity already sees them.
        mProcessLogin = true;
        mResultHandler = resultHandler;

        startLoginActivity(mActivity, isGuestUpgrade);
    }

    /**
     * Silent re-login from the stored user id and auto key. It does not touch mProcessLogin, and
     * on success the result reaches the caller only through mResultHandler inside loginSuccess.
     */
    public static void autoLogin(final Activity context, GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG,"autoLogin");

        // Assigned before any check, because loginSuccess reads only the static field and must
        // report to this caller.
        mResultHandler                  =   resultHandler;

        LoginResponse mLoginInfoModel=getLoginInfo(context,Config.loginInst.getLoginType());

        Log.debug(TAG,"mLoginInfoModel.getUserid="+mLoginInfoModel.getUserid());

        // Both the user id and the auto key must be present. getLoginInfo returns an object with
        // unset fields when nothing is stored, so this check, not the null test, normally catches
        // a logged-out device. In that case the caller gets ERROR_NO_LOGIN with an empty map.
        if (mLoginInfoModel==null || StringUtil.isNull(mLoginInfoModel.getUserid(),false) || StringUtil.isNull(mLoginInfoModel.getAutokey(),false)) {

            if (resultHandler != null) {
                resultHandler.handleResult(ErrorCode.ERROR_NO_LOGIN,ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN),new HashMap<String, String>());
            }
            return;
        }

        final LoginResponse loginInfo   =   new LoginResponse();
        // Concatenating with an empty string turns the id into text, so a null id is sent as the
        // literal "null".
        final String deviceId = SystemInfo.getDeviceIdAndroidId(context) + "";
        Log.info(TAG, "deviceid = " + deviceId);
        Map<String, String> params  =    new HashMap<String, String>();
        params.put("autokey",           mLoginInfoModel.getAutokey());
        params.put("user_id",           mLoginInfoModel.getUserid());
        params.put("deviceid", deviceId);
        // loginInfo is handed to PostSecurity and then passed to loginSuccess, so the response
        // fields that loginSuccess reads come from this object.
        GHomeRequest.PostSecurity(context, Domain.HOST + "/fh/account/loginauto", params, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String message, Map<String, String> data) {
                Log.debug(TAG,"auto login response = " + data.toString());
                if (resultCode == 0) {
                    // The provider is taken from the stored LoginType rather than from the
                    // response. If none is stored it is the empty string, which loginSuccess then
                    // stores again.
                    final String authType =SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", "");
                    loginSuccess(context,authType,loginInfo);
                    // Only for the "line" login type is GrowthyManager given the user id kept
                    // under LINE_USERID. This happens after loginSuccess has already rewritten the
                    // stored session.
                    if (authType.equals("line"))
                    {
                        GrowthyManager.setUserId(SharedPreferencesUtil.getSharedPreferencesValue(context, "LINE_USERID", "s"), GrowthyManager.LoginType.LINE_LOGIN);
                    }
                } else {
                    // Failures are passed through unchanged, and the stored user id and auto key
                    // stay in place.
                    if (resultHandler != null) {
                        resultHandler.handleResult(resultCode,message,data);
                    }
                }
            }
        });
    }

    /**
     * Selects a game area for the stored user. It needs only a stored user id (no auto key), and
     * the server result goes straight to the caller with no processing here.
     */
    public static void loginArea(final Activity context, String areaId, final GHCApi.ResultHandler resultHandler) {

        LoginResponse mLoginInfoModel=getLoginInfo(context,Config.loginInst.getLoginType());
        if (mLoginInfoModel==null || StringUtil.isNull(mLoginInfoModel.getUserid(),false)) {

            if (resultHandler != null) {
                resultHandler.handleResult(ErrorCode.ERROR_NO_LOGIN,ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN),new HashMap<String, String>());
            }
            return;
        }

        final String deviceId = SystemInfo.getDeviceIdAndroidId(context) + "";
        Log.info(TAG, "deviceid = " + deviceId);
        Map<String, String> params  =   new HashMap<String, String>();
        params.put("deviceid",          deviceId);
        params.put("area",              areaId);
        params.put("userid",            mLoginInfoModel.getUserid());

        // Saved before the request is sent, so the area is kept even if the call fails. logout
        // reads this value back as its area parameter.
        Environment.setValue("Environment_GameAreaId", areaId);
        // Uses Post rather than PostSecurity and passes no response object, so nothing is parsed
        // into a model here.
        GHomeRequest.Post(context,Domain.HOST + "/fh/basic/loginarea",params,resultHandler);
    }


    /**
     * Provider sign-in: picks the endpoint and parameters from authType and isGuestUpgrade, posts
     * them, and routes the result. A plain login stores LoginType and calls loginSuccess. A guest
     * upgrade binds the provider to the current account and calls loginSuccessWithSaveData, which
     * stores nothing. authType must be non-null, and a value matching none of the five strings
     * sends no request and calls no handler.
     */
    public static void login(final Activity mActivity, String authType,
                             final String token,final boolean isGuestUpgrade,final String extra, String thirdUserId) {

        Log.debug(TAG,"login isGuestUpgrade = " + isGuestUpgrade);
        // The dialog call is posted to the UI thread, and each request result branch below
        // dismisses it the same way.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(mActivity);
            }

        });

        final String deviceId = SystemInfo.getDeviceIdAndroidId(mActivity) + "";
        Log.info("deviceid", "deviceid " + deviceId);



        // One map is filled by whichever branch runs. Key spelling differs per endpoint: deviceId
        // on the bind requests and on the line login, deviceid on the others. Each endpoint
        // receives exactly the spelling written in its branch.
        Map<String, String> params  =    new HashMap<String, String>();
        Log.debug(TAG, "login,authType = " + authType);
        if (authType.equals("facebook"))
        {
            // A fresh response object is created per request. It is final because the callback
            // reads it after the request completes.
            final LoginResponse loginInfo = new LoginResponse();

            if (isGuestUpgrade) {

                // The fixed companyId differs per provider (503 here, 502 for google, 505 for
                // twitter, 506 for line) and is sent on both the bind and the login request. Guest
                // login sends none.
                params.put("companyId", "503");
                params.put("facebookToken", token);
                params.put("deviceId", deviceId);

                // Guest upgrade binds the token to the current account. Success goes to
                // loginSuccessWithSaveData, which reports isBind true without rewriting the stored
                // credentials.
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationfacebookbind", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            loginSuccessWithSaveData(mActivity, authType, loginInfo);

                        } else {
                            // Failure handling shared by every branch: dismiss the dialog, then,
                            // only when this activity is a LoginActivity, report the server code
                            // and message with an empty map and close the activity. When called
                            // from any other activity, no handler is called.
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "googleLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });

            }
            else {
                params.put("companyId", "503");
                params.put("facebookToken", token);
                params.put("deviceid", deviceId);


                // Facebook login uses the same nationlogin endpoint as google login. The two
                // requests differ only in the token key and the companyId.
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            // LoginType is written here, but loginSuccess clears it and rewrites
                            // it with the literal passed next, which equals authType in this
                            // branch.
                            SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
                            loginSuccess(mActivity, "facebook", loginInfo);

                        } else {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "googleLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });

            }

        }
        else if (authType.equals("google"))
        {
            if (isGuestUpgrade) {

                params.put("companyId", "502");
                params.put("googleToken", token);
                params.put("deviceId", deviceId);
                final LoginResponse loginInfo = new LoginResponse();
                // Same bind flow as the facebook branch, with the token sent under googleToken.
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationgooglebind", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            loginSuccessWithSaveData(mActivity, authType, loginInfo);

                        } else {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            Log.debug(TAG, "login code " + resultCode + "," + message);

                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }

                        }
                    }
                });


            }
            else {
                params.put("companyId", "502");
                params.put("googleToken", token);
                params.put("deviceid", deviceId);
                final LoginResponse loginInfo = new LoginResponse();
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
                            loginSuccess(mActivity, "google", loginInfo);

                        } else {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            Log.debug(TAG, "login code " + resultCode + "," + message);

                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }

                        }
                    }
                });


            }
        }
        else if (authType.equals("guest"))
        {

            // Guest login takes no token and ignores isGuestUpgrade. It identifies the device by
            // deviceid plus the value from LogIDUtil.id.
            params.put("deviceid", deviceId);
            params.put("logId", LogIDUtil.id(mActivity));
            final LoginResponse loginInfo = new LoginResponse();
            GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationguestlogin", params, loginInfo, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int resultCode, String message, Map<String, String> data) {
                    if (resultCode == 0) {
                        android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
                        // For a guest, loginSuccess falls back to the guest id when the response
                        // carries no user id.
                        loginSuccess(mActivity, "guest", loginInfo);

                    } else {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }

                        });
                        android.util.Log.d(TAG, "googleLogin code " + resultCode + "," + message);
                        if (mActivity instanceof LoginActivity) {

                            if (mResultHandler != null) {

                                mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                            }

                            mActivity.finish();
                        }
                    }
                }
            });
        }
        else if (authType.equals("twitter"))
        {

            final LoginResponse loginInfo = new LoginResponse();
            if (isGuestUpgrade) {

                // Twitter sends three credentials: token as accessToken, extra as
                // accessTokenSecret, and thirdUserId.
                params.put("companyId", "505");
                params.put("accessToken", token);
                params.put("accessTokenSecret", extra);
                params.put("thirdUserId", thirdUserId);
                params.put("deviceId", deviceId);

                // Binding uses twitterBind, while a plain login below uses twitterlogin. Both send
                // the same credentials and differ only in the deviceId/deviceid key.
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterBind", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            loginSuccessWithSaveData(mActivity, authType, loginInfo);

                        } else {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "twitterLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });

            }
            else {
                params.put("companyId", "505");
                params.put("accessToken", token);
                params.put("accessTokenSecret", extra);
                params.put("thirdUserId", thirdUserId);
                params.put("deviceid", deviceId);

                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterlogin", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
                            loginSuccess(mActivity, "twitter", loginInfo);

                        } else {
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "twitterLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });

            }

        }
        else if (authType.equals("line"))
        {
            final LoginResponse loginInfo = new LoginResponse();

            if (isGuestUpgrade) {
                // For line, the third-party user id is taken from extra, not from the thirdUserId
                // parameter that the twitter branch uses.
                params.put("companyId", "506");
                params.put("lineToken", token);
                params.put("deviceId", deviceId);
                params.put("thirdUserId",extra);

                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/lineBind", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            loginSuccessWithSaveData(mActivity, authType, loginInfo);

                        } else {
                            // Unlike the other providers, line failures also show the server
                            // message as a toast before the usual dismiss-and-report steps.
                            ToastUtil.showMessage(mActivity, message);
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "lineLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });

            }

            else
            {
                params.put("companyId", "506");
                params.put("lineToken", token);
                params.put("thirdUserId",extra);
                params.put("deviceId", deviceId);


                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/linelogin", params, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int resultCode, String message, Map<String, String> data) {
                        if (resultCode == 0) {
                            android.util.Log.d(TAG, "post success " + resultCode + "," + message + ",data = " + data.toString());
                            SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
                            loginSuccess(mActivity, "line", loginInfo);

                        } else {
                            ToastUtil.showMessage(mActivity, message);
                            mActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }

                            });
                            android.util.Log.d(TAG, "lineLogin code " + resultCode + "," + message);
                            if (mActivity instanceof LoginActivity) {

                                if (mResultHandler != null) {

                                    mResultHandler.handleResult(resultCode, message, new HashMap<String,String>());
                                }

                                mActivity.finish();
                            }
                        }
                    }
                });


            }

        }


    }

    /**
     * Ends the server session for the stored user. Local data is cleared and Init.resetSecureKey
     * runs only after the server reports success. A failed call leaves the stored session in place
     * and returns the server result unchanged.
     */
    public static void logout(final Activity context, final GHCApi.ResultHandler resultHandler) {

        LoginResponse mLoginInfoModel=getLoginInfo(context,Config.loginInst.getLoginType());
        if (mLoginInfoModel==null || StringUtil.isNull(mLoginInfoModel.getUserid(),false)) {

            if (resultHandler != null) {
                resultHandler.handleResult(ErrorCode.ERROR_NO_LOGIN,ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN),new HashMap<String, String>());
            }
            return;
        }

        final LogoutResponse logoutResponse =   new LogoutResponse();
        // Area stored by loginArea, or an empty string if loginArea has not stored one.
        String areaId                       =   Environment.getValue("Environment_GameAreaId", "");
        Map<String, String> params          =   new HashMap<>();
        params.put("autokey",           mLoginInfoModel.getAutokey());
        params.put("area",              areaId);
        params.put("user_id",           mLoginInfoModel.getUserid());
        GHomeRequest.PostSecurity(context, Domain.HOST + "/fh/account/logout", params, logoutResponse, new GHCApi.ResultHandler() {

            @Override
            public void handleResult(int resultCode, String message, Map<String, String> data) {

                if (resultCode == 0) {

                    // clearLoginInfo returns without clearing anything when the login type passed
                    // to it is null.
                    clearLoginInfo(context,Config.loginInst.getLoginType());
                    Init.resetSecureKey();
                    if (resultHandler != null) {
                        resultHandler.handleResult(0,ErrorCode.getErrMsg(0),new HashMap<String, String>());
                    }
                }
                else {

                    if (resultHandler != null) {
                        resultHandler.handleResult(resultCode,message,data);
                    }
                }
            }
        });
    }



    /**
     * Rebuilds the saved session from shared preferences and returns null only for a null
     * activity. With no stored UserId, AutoKey is not read and the returned object has neither
     * field set.
     */
    public static LoginResponse getLoginInfo(Activity activity,String loginType) {

        if (activity == null)
            return  null;

        LoginResponse loginInfo =   new LoginResponse();
        String userId           =   SharedPreferencesUtil.getSharedPreferencesValue(activity, "UserId", "");

        Log.debug(TAG,"userId = "+userId);

        if (!StringUtil.isEmpty(userId)) {

            String autoKey  =   SharedPreferencesUtil.getSharedPreferencesValue(activity, "AutoKey", "");
            loginInfo.setUserid(userId);
            loginInfo.setAutokey(autoKey);
        }

        return loginInfo;
    }

    /**
     * Completes a non-bind login. It normalizes the user id, publishes session values to
     * Environment, replaces the stored credentials, and reports a result map to mResultHandler. It
     * then clears mProcessLogin, closes LoginActivity and starts payment initialization. data must
     * be a LoginResponse, or the cast throws.
     */
    public static void loginSuccess(final Activity mActivity,final String authType, Object data) {

        final LoginResponse loginInfo   = (LoginResponse)   data;
        String guestId      =   loginInfo.getGuestId();
        String userId       =   loginInfo.getUserid();
        String activation   =   loginInfo.getActivation();
        String ticket       =   loginInfo.getTicket();

        Log.debug(TAG,"loginSuccess userid = "+userId+",authType="+authType+",data="+data.toString());

        // guest accounts have no user id and are identified by their guest id
        if (TextUtils.isEmpty(userId)) {
            userId = guestId;
        }

        // Environment values are set before the handler runs, so code called from the handler can
        // already read the new user id, ticket and auto key.
        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", activation);
        Environment.setValue("Environment_Ticket", ticket);
        Environment.setValue("Environment_Autokey", loginInfo.getAutokey());


        // Stored values are blanked and then rewritten. If authType is null, clearLoginInfo skips
        // the blanking, though the three writes below still happen.
        clearLoginInfo(mActivity, authType);
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType",authType);
        // Example: a guest response with an empty user id, guest id "g1" and isBind 0 yields
        // userid g1, isGuest true, isBind false and accountType guest, plus the ticket.
        Map<String,String> mapData      =       new HashMap<String,String>();
        mapData.put("userid",userId);
        mapData.put("ticket",ticket);
        if (TextUtils.isEmpty(loginInfo.getGuestId()))
        {
            mapData.put("isGuest", "false");
        }
        else
        {
            mapData.put("isGuest", "true");
        }

        // Any non-zero isBind counts as bound: 0 gives "false", while 1 or 2 give "true".
        if (loginInfo.getIsBind() == 0)
        {
            mapData.put("isBind", "false");
        }
        else
        {
            mapData.put("isBind", "true");
        }
        mapData.put("accountType",authType);

        Log.debug(TAG,"accountType = " + authType);
        // The handler runs before mProcessLogin is cleared, so an interactive login started from
        // inside the handler is refused with -1.
        if (mResultHandler != null) {
            mResultHandler.handleResult(0,ErrorCode.getErrMsg(0),mapData);
        }

        mProcessLogin = false;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
            }

        });

        if (mActivity instanceof LoginActivity) {

            mActivity.finish();
        }

        // Payment setup is chained after login. afterLoginResumePay runs only if initial returns
        // 0, and both outcomes are only logged, never reported to the login caller.
        Config.mModePay.initial(mActivity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int resultCode, String message, Map<String, String> data) {
                Log.debug(TAG, "initial code = " + resultCode + ",msg = " + message);
                if (resultCode == 0) {
                    Config.mModePay.afterLoginResumePay(mActivity, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int resultCode, String message, Map<String, String> data) {
                            Log.debug(TAG, "code = " + resultCode + ",msg=" + message + ",data = " + data.toString());
                        }
                    });
                }
                else {
                    Log.debug(TAG, "initial fail");
                }
            }
        });
    }

    /**
     * Completes a guest-upgrade bind. It reports a fixed map (isGuest false, isBind true, plus the
     * response user id) and finishes the flow like loginSuccess. It writes no shared preferences
     * or Environment values and skips payment initialization, so the previously stored credentials
     * stay in use. The map has no ticket or accountType entry.
     */
    public static void loginSuccessWithSaveData(final Activity mActivity,final String authType, Object data) {

        final LoginResponse loginInfo   = (LoginResponse)   data;
        Map<String,String> mapData      =       new HashMap<String,String>();
        mapData.put("isGuest", "false");
        mapData.put("isBind", "true");
        mapData.put("userid",loginInfo.getUserid());
        Log.debug(TAG,"bind guest userid = "+loginInfo.getUserid());

        if (mResultHandler != null) {
            mResultHandler.handleResult(0,ErrorCode.getErrMsg(0),mapData);
        }

        // Cleared after the handler runs, as in loginSuccess.
        mProcessLogin = false;

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgressDialog();
            }

        });

        if (mActivity instanceof LoginActivity) {

            mActivity.finish();
        }


    }

    /**
     * Blanks the three stored keys, so getLoginInfo and a later autoLogin see no session. Both
     * arguments must be non-null, or nothing is cleared.
     */
    public static void clearLoginInfo(Activity activity,String loginType) {

        if (loginType == null || activity == null)
            return;

        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "");
    }
    
    /**
     * Opens LoginActivity from the given activity, passing isGuestUpgrade under IS_GUEST_UPGRADE.
     */
    private static void  startLoginActivity(Activity mActivity, boolean isGuestUpgrade) {

        Log.debug(TAG,"startLoginActivity");
        Intent intent   =   new Intent(mActivity,LoginActivity.class);
        intent.putExtra(IS_GUEST_UPGRADE, isGuestUpgrade);
        mActivity.startActivity(intent);
    }
}
