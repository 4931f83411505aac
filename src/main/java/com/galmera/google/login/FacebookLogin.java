/*
 * Implements the GHCApi login contract with the Facebook SDK in web-only mode, asking only for the
 * email read permission. login either reuses a current access token at once or starts the SDK
 * login flow. Each outcome dismisses GHome.dialog if it is showing and reports to the stored
 * handler: code 0 with the token under "accessToken", GHOME_LOGIN_CANCEL, or GHOME_LOGIN_FAIL. The
 * SDK result arrives only if the host forwards onActivityResult here, and forwarding does nothing
 * until login has created the callback manager.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;
import com.galmera.google.contants.Constants;

import java.util.Arrays;
import java.util.HashMap;

public class FacebookLogin implements GHCApi.ILogin {

	// 申请的读取权限
	private static final String EMAIL = "email";
	private CallbackManager callbackManager;
	private static String TAG = "FacebookLogin";
	private Activity context;
	public GHCApi.ResultHandler mHandler;

	@Override
	public void initial(Activity ctx, GHCApi.ResultHandler handler) {
		Log.debug(TAG, "initial");
		// Turns off the SDK's automatic app event logging.
		FacebookSdk.setAutoLogAppEventsEnabled(false);
		// WEB_ONLY makes the SDK use its web login dialog.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		if (handler != null){
			// Reports success at once with code 0 and an empty map; the handler is optional.
			handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
		}
	}

	@Override
	public void login(Activity ctx, boolean isSwitch, final GHCApi.ResultHandler handler) {
		// A new manager on each login, so onActivityResult feeds the one registered most recently.
		callbackManager = CallbackManager.Factory.create();
		// 注册回调方法
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						android.util.Log.d(TAG, "success token = " + loginResult.getAccessToken());

						HashMap<String, String> extData = new HashMap<String, String>();
						// Reads the current global token rather than the one in loginResult.
						AccessToken token = AccessToken.getCurrentAccessToken();
						extData.put("accessToken", token.getToken());
						if (GHome.dialog != null && GHome.dialog.isShowing()) GHome.dialog.dismiss();
						mHandler.handleResult(0, "facebook login success", extData);
					}
					@Override
					public void onCancel() {
						if (GHome.dialog != null && GHome.dialog.isShowing()) GHome.dialog.dismiss();
						mHandler.handleResult(Constants.GHOME_LOGIN_CANCEL, "facebook login cancel", new HashMap<String, String>());
					}
					@Override
					public void onError(FacebookException error) {
						if (GHome.dialog != null && GHome.dialog.isShowing()) GHome.dialog.dismiss();
						mHandler.handleResult(Constants.GHOME_LOGIN_FAIL, "facebook login fail", new HashMap<String, String>());
					}
				});
		// The callbacks read mHandler only when they fire, after this assignment, so storing it
		// after registration still works; each login replaces the previous handler.
		this.context = ctx;
		this.mHandler = handler;
		// No current token means no session, so the SDK flow starts and the result comes later
		// through the registered callback.
		if (AccessToken.getCurrentAccessToken() == null) {
			LoginManager.getInstance().logInWithReadPermissions(ctx, Arrays.asList(EMAIL));
		} else {
			// With a token already present, success is reported right away without showing the
			// login UI.
			HashMap<String, String> extData = new HashMap<String, String>();
			extData.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
			if (GHome.dialog != null && GHome.dialog.isShowing()) GHome.dialog.dismiss();
			mHandler.handleResult(0, "facebook login success", extData);
		}
	}
	
	@Override
	public void destrory(Activity ctx, GHCApi.ResultHandler handler){
		
	}

	@Override
	public void logout(Activity ctx, GHCApi.ResultHandler handler) {
		LoginManager.getInstance().logOut();
		// The handler is optional; success is reported after the SDK logout.
		if(handler != null){
			handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null until the first login call.
		if (callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public String getLoginType() {
		return "facebook";
	}

	@Override
	public void setExtendParam(String key, String value) {

	}

	@Override
	public boolean isSupportAutoLogin() {
		// Returns true for every call.
		return true;
	}
}
