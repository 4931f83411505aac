/*
 * Runs the login screen: onCreate starts the channel login held in Config.loginInst and the
 * loading animation, and mResultHandler routes every result, including the outcome of the LINE
 * chain initLineLogin then lineLogin, which reports back as code 0 or GHOME_LOGIN_FAIL. Activity
 * results, resume and pause go to both the channel login and TridentSDK, and onDestroy clears
 * Login's static handler and process flag and destroys the channel login. The isGuestUpgrade
 * intent extra is read once in onCreate and reused by the handler. Failures and Back call the
 * static Login.mResultHandler, so it must be set before this activity starts.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GHome;
import com.galmera.google.contants.Constants;
import com.galmera.google.utils.Util;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a loading animation while Config.loginInst runs the login. Result GHOME_LINE_LOGIN switches to LINE
 * sign-in through Trident. Code 0 with data continues to Login.login, and any other result goes to
 * Login.mResultHandler and closes the activity.
 */
public class LoginActivity extends Activity {

	private static final String TAG = "GHCore-LoginActivity";

	/**
	 * Built only in initLineLogin, which runs when the channel login returns GHOME_LINE_LOGIN; it
	 * stays null otherwise.
	 */
	private TridentConfiguration configuration;
	private static final String META_DATA_KEY_TRIDENT_SDK_PHASE = "com.linecorp.trident.sdk.Phase";
	/**
	 * Defaults to false when the intent carries no extra, and is later passed unchanged to
	 * Login.login.
	 */
	private boolean isGuestUpgrade=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws when the
		// content is already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(ResourceHelper.getId(this, "R.layout.youyun_gameplus_loading_activity"));

		isGuestUpgrade =getIntent().getBooleanExtra("isGuestUpgrade",false);
		Log.debug(TAG,"isGuestUpgrade = "+isGuestUpgrade);

		// An exception from the channel login is logged and reported as a failed login, which
		// closes the activity.
		try {
			// mResultHandler is an instance field initializer, so it already exists here even
			// though it is declared below onCreate.
			Config.loginInst.login(this,isGuestUpgrade, mResultHandler);
		}catch (Exception e){
			Log.debug(TAG,"loginActivity报错  = "+ e.getMessage());
			e.printStackTrace();
			mResultHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED), new HashMap<String, String>());
		}

		ImageView loadingImage = this.findViewById(ResourceFinder.getId(this, "iv_wait_loading"));
		// The layout must give iv_wait_loading an AnimationDrawable background, or this cast
		// throws ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
		animationDrawable.start();

		// The loading reminder text is shown only for the login type "google" and hidden for every
		// other type.
		if(Config.loginInst.getLoginType().equals("google")){
			findViewById(ResourceFinder.getId(this,"tv_loading_remind")).setVisibility(View.VISIBLE);
		}else {
			findViewById(ResourceFinder.getId(this,"tv_loading_remind")).setVisibility(View.GONE);
		}
	}

	private GHCApi.ResultHandler mResultHandler = new GHCApi.ResultHandler() {
		@Override
		public void handleResult(int code, String message, Map<String, String> data) {
			// A code of 0 with null data does not count as success and falls through to the later
			// checks.
			if (code == 0 && data != null) {
				Log.debug("GHCore-Config", "login code " + code);
				
				String extendParam1 = data.get("extendParam1");
				String extendParam2 = data.get("extendParam2");
				String accessToken = data.get("accessToken");
				
				Log.debug(TAG, "handler isGuestUpgrade = "+isGuestUpgrade);
				
				// No finish call here, so the activity stays open with its animation while
				// Login.login continues; extendParam2 is null when a LINE sign-in supplies the
				// map, since lineLogin never puts that key.
				Login.login(LoginActivity.this, Config.loginInst.getLoginType(), accessToken, isGuestUpgrade, extendParam1, extendParam2);
			}else if (code == Constants.GHOME_LINE_LOGIN) {
				//初始化line登录
				initLineLogin();
			}else {
				Log.debug("GHCore-Config", "LoginActivity login code " + code + "," + message);

				// Every code other than a successful 0 or GHOME_LINE_LOGIN, including
				// GHOME_LOGIN_FAIL from lineLogin, ends here with the caller's handler notified
				// before the activity closes.
				Login.mResultHandler.handleResult(code, message, data);
				finish();
			}
		}
	};

	//line初始化
	void initLineLogin(){
		// TridentSDK gets this activity first so it can show its own screens; a failed native load
		// is only logged and the flow still continues.
		TridentSDK.setActivity(this);
		try{
			if (!TridentNative.loadNativeModules()) {
				android.util.Log.e(TAG, "Failed to load native lib and modules!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置配置变量
		configuration = new TridentConfiguration(com.galmera.google.utils.ResourceFinder.getString(this,"line_app_id"));
		//查询参数
		try {
			ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// The manifest meta-data value under com.linecorp.trident.sdk.Phase picks the Trident
			// environment through Util.convertToPhase.
			String phaseValue = appInfo.metaData.getString(META_DATA_KEY_TRIDENT_SDK_PHASE);
			Phase phase = Util.convertToPhase(phaseValue);
			configuration.setApplicationPhase(phase);

			//配置日志等级
			configuration.setDebugLevel(DebugLevel.DebugLevelDebug);
			//设置语言
			configuration.setUILanguage(TridentLanguage.TridentEnglish);
			//设置是否使用android内部存储
			configuration.setAllowAndroidInternalStorage(false);
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the phase, debug level, language and storage settings are
			// all skipped, and the configuration keeps only the app id.
			android.util.Log.e(TAG, "e.getMessage() = "+e.getMessage());
		}
		// An SDK that is already initialized goes straight to sign-in; otherwise sign-in waits for
		// a successful init, and a failed init is only logged, so no result reaches mResultHandler
		// and the loading screen stays up.
		if (TridentSDK.getInstance().isInitialized()) {
			//已经初始化sdk
			lineLogin();
		}else {
			//初始化sdk
			TridentSDK.getInstance().initialize(configuration, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
				@Override
				public void onCallback(Boolean isSuccess, com.linecorp.trident.android.binding.Error e) {
					android.util.Log.d(TAG,"init...");
					if (isSuccess) {
						android.util.Log.d(TAG,"init success");
						lineLogin();
					} else {
						android.util.Log.e("init failed", e.getCode() + "---" + e.getMessage());
					}

				}
			});
		}
	}

	/**
	 * Signing out first means each sign-in starts without a previous LINE session; the
	 * credentials-changed callback only logs.
	 */
	void lineLogin(){

		//登录前先登出
		AuthManager.getInstance().signOut();
		//注册登陆回调
		AuthManager.getInstance().setCredentialsChangedCallback((isSignedIn, userKey, providerID)->{
			//登陆状态发生变化的回调
			android.util.Log.d(TAG,"ChangedCallback");
			android.util.Log.d(TAG,"login before" +
					"isSignedIn: " + isSignedIn + "\n"
							+ "UserKey: " + userKey + "\n"
							+ "ProviderId: " + providerID.name());

		});
		//拉起登陆
		AuthManager.getInstance().signIn(AuthProvider.AuthProviderLINE, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
			@Override
			public void onCallback(Boolean isSuccess, com.linecorp.trident.android.binding.Error e) {
				android.util.Log.d(TAG,"login...");
				// The GHome dialog is dismissed on both success and failure, before the result is
				// reported.
				if (GHome.dialog != null && GHome.dialog.isShowing()) {
					GHome.dialog.dismiss();
				}
				if (isSuccess) {
					android.util.Log.d(TAG,"login success");
					Map<String,String> data = new HashMap<String,String>();
					// The map mirrors what mResultHandler reads for code 0: accessToken, and the
					// LINE user key as extendParam1.
					data.put("accessToken", AuthManager.getInstance().getAccessToken());
					data.put("extendParam1", AuthManager.getInstance().getUserKey());

					//初始化growthy userid并保存sp
					GrowthyManager.setUserId(AuthManager.getInstance().getUserKey(), GrowthyManager.LoginType.LINE_LOGIN);
					// The same user key goes to Growthy and to shared preferences under
					// LINE_USERID.
					SharedPreferencesUtil.setSharedPreferences(LoginActivity.this, "LINE_USERID", AuthManager.getInstance().getUserKey());

					mResultHandler.handleResult(0, "line login success", data);
				} else {
					android.util.Log.d(TAG,"login failed"+ e.getMessage()+ e.getCode());
					// Failure is reported as GHOME_LOGIN_FAIL, so mResultHandler forwards it to
					// Login.mResultHandler and finishes the activity.
					mResultHandler.handleResult(Constants.GHOME_LOGIN_FAIL, e.getMessage(), new HashMap<>());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);

		// Results go to the channel login, then the framework, then Trident, so each of them sees
		// every request code.
		Config.loginInst.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		TridentSDK.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		Log.debug(TAG, "onBackPressed");
		// Back reports ERROR_LOGIN_CANCELED with its ErrorCode message and closes the activity without
		// waiting for a login in progress.
		Login.mResultHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<>());
		finish();
	}

	@Override
	public void onDestroy() {
		Log.debug(TAG, "onDestroy");
		super.onDestroy();
		
		// This reset runs on every destroy, whether the activity closed after a result, after
		// Back, or was destroyed by the system.
		Login.mResultHandler = null;
		Login.mProcessLogin = false;

		// The channel login is destroyed with a handler that ignores its result.
		Config.loginInst.destrory(LoginActivity.this, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume and pause reach Trident even when Config.loginInst is null.
		if (Config.loginInst != null) {
			Config.loginInst.onResume();
		}

		TridentSDK.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	
		if (Config.loginInst != null) {
			Config.loginInst.onPause();
		}

		TridentSDK.onPause();

	}
}
