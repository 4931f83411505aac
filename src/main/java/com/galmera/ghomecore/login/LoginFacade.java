/*
 * Forwards the public login calls to the channel login in Config.loginInst and to the static Login
 * methods, logging each one. initial stores partner and payType on the channel login before
 * initializing it. logout runs the channel logout first and continues to Login.logout only on code
 * 0, so a channel failure skips the rest of the logout. onActivityResult and destrory only log,
 * and onActivityResult always returns false.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;

import java.util.Map;

public class LoginFacade {

	private static String TAG = "GHCore-LoginFacade";

	public LoginFacade() {
	}

	/**
	 * The init result is logged and passed on to the caller's handler.
	 */
	public void initial(Activity activity, String partner, String payType, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "initial");
		
		Config.loginInst.setExtendParam(partner, payType);
		Config.loginInst.initial(activity, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				Log.debug(TAG, Config.loginInst.getLoginType() + " init code " + code);
				handler.handleResult(code, message, data);
			}
		});
	}

	public void login(Activity activity, boolean showLoginDialog, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {
		// channelName is read from the GAMEPLUS_CHANNEL meta-data and used only in the log line.
		String channelName = ManifestUtil.getMetaData(activity, "GAMEPLUS_CHANNEL");
		Log.debug(TAG, "login,channelName = "+channelName);
		Login.login(activity, showLoginDialog, isGuestUpgrade, handler);
	}

	public void loginArea(Activity activity, String areaId, GHCApi.ResultHandler handler) {
		Log.debug(TAG, "loginArea");

		// areaId is stored in Environment before Login.loginArea runs.
		Environment.setValue("areaId", areaId);
		Login.loginArea(activity, areaId, handler);
	}

	public void logout(final Activity context, final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "logout");
		Config.loginInst.logout(context, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String message, Map<String, String> data) {
				if (code == 0) {
					Login.logout(context, handler);
				} else {
					handler.handleResult(code, message, data);
				}
			}
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "handleActivityResult");
		return false;
	}

	public void destrory(Activity activity, GHCApi.ResultHandler handler){
		Log.debug(TAG, "destory");
	}
}
