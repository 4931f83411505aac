/*
 * Holds the SDK's process-wide state in static fields: the init status, the login facade, the
 * payment wrapper, the login and share plug-ins, and preference key names. init records the app id
 * and version in Environment for the request headers, wraps the payment plug-in, starts the server
 * handshake and answers the caller. initOK, canInit and noInit let the GHCApi entry points gate
 * their work on initStat. activate uploads device information once per distinct device-id pair,
 * remembering the last uploaded pair in SharedPreferences.
 */
package com.galmera.ghomecore.config;

import android.app.Activity;
import android.content.Context;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.login.LoginFacade;
import com.galmera.ghomecore.pay.GModePay;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Config {
    public static final String TAG = "GHCore-Config";



	public static final int INIT_OK= 0;	// 初始化完成
	public static final int INIT_IN_PROGRESS= 1;	// 初始化进行中
	public static final int NO_INIT=		-1;	// 初始化尚未进行
	public static final int INIT_ERR=		-2;	// 初始化错误
	/**
	 * Negative values mean init may run again: canInit is true for NO_INIT (-1) and INIT_ERR (-2),
	 * and false for INIT_OK (0) and INIT_IN_PROGRESS (1).
	 */
	public static int initStat=	NO_INIT;
	
	public static final String KEY_LAST_LOGIN_SMALL_ACCOUNT = "gl_lastlogin_mallaccount";// 最后一次登陆的小号
	public static final String KEY_ACTIVATOR_FLAG =           "KEY_ACTIVATOR_FLAG";
    public static final String KEY_ACTIVATOR_DEVICE_INFO =     "KEY_ACTIVATOR_DEVICE_INFO";

	/********************************* 登陆处理 *****************************/
	// 登陆重要key。
		public static final String KEY_LOGIN_USERID = "gl_userid";
		public static final String KEY_LOGIN_SUB_NAME = "gl_subname";
		public static final String KEY_LOGIN_TICKET = "gl_ticket";
		public static final String KEY_LOGIN_GUESTID = "gl_guestid";
		// 自动登录Id
		public static final String KEY_LOGIN_AUTOKEY = "gl_autokey";

		public static final String KEY_LOGIN_PHONE = "gl_phone";
		
	/*************************** 登陆处理 Ended ***************************/
	/************************** 初始化处理 *********************************/
		public static final String KEY_INIT_DATA = "gl_initdata";
	/************************** 初始化处理 - 结束 **************************/
	
	
	public static final String GAME_PLUS_ID = "GamePlus";
	/**
	 * Created when the class loads, so GHCApi's login calls reach it without a null check.
	 */
	public static LoginFacade mLoginFacade=new LoginFacade();

	/**
	 * Stays null until init runs; my_destrory skips its call while it is null.
	 */
	public static  GModePay mModePay =null;
    public static GHCApi.ILogin loginInst = null;
    public static GHCApi.IGShare shareInst = null;
    
	public static String SDK_VERSION = "";
	public static String CHANNEL_SDK_VERSION = "";
	public static String GAME_ENGINE = "android";
	public static String PROMOTERID = "";
	
	
	public static void instance(GHCApi.ILogin loginInst ,final GHCApi.IGPay payInst ,final GHCApi.IGShare shareInst)
	{
        Log.debug(TAG,"instance");
	}

    /**
     * Replaces the login plug-in; init also sets loginInst, so whichever runs last wins.
     */
    public static void setILogin( GHCApi.ILogin iLogin ){
        loginInst = iLogin;
    }

	
	public static void init(final Activity activity,final String appId ,final String appVersion ,
                            final GHCApi.ILogin loginInst ,final GHCApi.IGPay payInst, final GHCApi.IGShare shareInst,
                            GHCApi.ResultHandler resultHandler) {

        Log.debug(TAG,"init");
		// 已经初始化过，直接返回;
		if (Config.canInit() == false) {
			if (resultHandler != null) {
				resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
			}
			return;
		}

		// Set before the steps below so that canInit turns false for any call made while they run.
		initStat = INIT_IN_PROGRESS;
		// These values feed the X-APP-ID and X-APP-VERSION headers that MyGHomeCore sends.
		Environment.setValue(GlConstants.CONFIG_APPID,appId);
		Environment.setValue(GlConstants.CONFIG_APPVERSION,appVersion);

        Config.loginInst = loginInst;
        Config.shareInst = shareInst;

		mModePay = new GModePay(payInst);
		// The payment wrapper is initialised with no handler, so its result does not reach the
		// caller.
		mModePay.initial(activity,null);
        Log.debug(TAG,Domain.HOST );
		// 设备信息
		{
			Map<String, String> GData = new TreeMap<String, String>();
			Long t = System.currentTimeMillis() / 1000;
			GData.put("timestamp", "" + t);
			GData.put("device", "Android");
			// The stored flag is read before it is set to "1", so only the first init after the
			// preference is cleared records "0".
			GData.put("hasActive", SharedPreferencesUtil.getSharedPreferencesValue(activity, "hasActive", "0"));
			SharedPreferencesUtil.setSharedPreferences(activity, "hasActive", "1");
			GData.put("deviceId", SystemInfo.getDeviceIdAndroidId(activity));
			GData.put("channelName", ManifestUtil.getMetaData(activity,"GAMEPLUS_CHANNEL"));

			// The handshake's handler ignores its result, and the success reported below is sent
			// without waiting for it.
			Init.handshake(activity,new GHCApi.ResultHandler(){
				@Override
				public void handleResult(int status, String desc,Map<String,String> features){
				}});
		}


		if (resultHandler != null) {
			resultHandler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
		}


		return;
	}

	/**
	 * Callers must pass a non-null handler. For example, with initStat INIT_IN_PROGRESS (1) the
	 * handler gets ERROR_INIT_IN_PROGRESS; with NO_INIT it keeps the default ERROR_NO_INIT.
	 */
	public static void noInit(GHCApi.ResultHandler resultHandler){
		int errCode = ErrorCode.ERROR_NO_INIT;
		if (initStat == INIT_IN_PROGRESS) {
			errCode = ErrorCode.ERROR_INIT_IN_PROGRESS;
		} else if (initStat == INIT_ERR) {
			errCode = ErrorCode.ERROR_INIT_ERROR;
		}
		resultHandler.handleResult(errCode, ErrorCode.getErrMsg(errCode), new HashMap<String, String>());
	}

	public static boolean canInit() {
		return initStat < INIT_OK;
	}
	public static boolean initOK() {
		return initStat == INIT_OK;
	}
	public static void activate(final Context context,final String advertisingId , final GHCApi.ResultHandler callback) {

        if(context==null){
            throw new IllegalArgumentException( "Parameter is null.");
        }

        // The application context outlives the caller and is used to save the uploaded device info
        // from the asynchronous callbacks.
        final Context ctx = context.getApplicationContext();


        final String deviceinfo ;
        final String storeDeviceInfo ;
		String oldDeviceInfo = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY_ACTIVATOR_DEVICE_INFO, "");

		 deviceinfo = "" + SystemInfo.getDeviceIdAndroidId(context);
		final String androidid = SystemInfo.getAndroidId(context);
		// The saved marker always begins with deviceidAndroidid=, so it never matches the default
		// read when nothing was saved, and the first call always uploads.
		storeDeviceInfo = "deviceidAndroidid=" +deviceinfo +"&androidId="+androidid;
		String phoneInfo =  PhoneInfoUtil.getInfoJson(context);	
		Log.debug(TAG,storeDeviceInfo);

		// Uploads only when the id pair differs from the last one saved; unchanged ids skip the
		// network and report a synthetic success.
		if(!storeDeviceInfo.equals(oldDeviceInfo)){
            Log.debug(TAG, "activate device, upload deviceinfo");

            Map<String,String> args = new HashMap<String,String>();
            args.put("data",phoneInfo);
            args.put("type","android");
            args.put("androidId",androidid);
            args.put("deviceid",deviceinfo);
            args.put("advertising_id",advertisingId);

            String url = Domain.HOST+"/fh/account/active";
            GHomeRequest.PostNoSign(context,url, args, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int status, String desc, Map<String, String> result) {
                    Log.debug(TAG, "code = " + status + ",msg = " + desc);
                    // The marker is saved only after status 0, so a failed upload is attempted
                    // again on the next activate call.
                    if(status == 0 ){
                        SharedPreferencesUtil.setSharedPreferences(ctx, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                        if(callback != null){
                            callback.handleResult(status,desc,result);
                        }
                    }else {
                        // 失败时重试一次
                        Log.debug(TAG,"activate device, upload deviceinfo again");
                        // One retry with the same arguments. Its outcome, success or failure, is
                        // what the callback receives, so the callback hears nothing from the first
                        // failed attempt.
                        GHomeRequest.PostNoSign(context,Domain.HOST+"/fh/account/active", args, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int status, String desc, Map<String, String> result) {
                                Log.debug(TAG, "code = " + status + ",msg = " + desc);
                                if(status == 0 ){
                                    SharedPreferencesUtil.setSharedPreferences(ctx, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                                    if(callback != null){
                                        callback.handleResult(status,desc,result);
                                    }
                                }else {
                                    if(callback != null){
                                        callback.handleResult(status,desc,result);
                                    }
                                }
                            }
                        });
                    }
                }
            });

        }else {

            Map<String,String> ret = new HashMap<String,String>();

            ret.put("code","0");
            ret.put("message","");
            // Built with the keys code, message and data, where data holds a JSON object whose
            // result is 1.
            ret.put("data","{\"result\" : 1,\"message\" : "+"\"已激活\"}");


            if(callback != null){
                callback.handleResult(0,"success", ret);
            }
        }
	}
	
}
