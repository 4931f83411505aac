/*
 * Completes a successful channel login: it saves the access token under loginType plus
 * "_accessToken" and the guest value under loginType plus "_guest", then calls Login.login as a
 * non-guest-upgrade login with the two extend params.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;

import java.util.Map;

public class LoginHelper {

	private static final String TAG = "GHCore-LoginHelper";

	public static void handleLoginSuccessResult(final String loginType, final Activity activity, int code,
			String message, Map<String, Object> data) {
		Log.debug(TAG, loginType + "login success code " + code);

		// data must be non-null, and its values must be Strings or the casts throw
		// ClassCastException.
		String accessToken = (String) data.get("accessToken");

		String guest = (String) data.get("guest");
		String extendParam1 = (String) data.get("extendParam1");
		String extendParam2 = (String) data.get("extendParam2");

		SharedPreferencesUtil.setSharedPreferences(activity, loginType + "_accessToken", accessToken);
		// When guest is absent, any value saved earlier under the _guest key is left as it was.
		if (guest != null) {
			SharedPreferencesUtil.setSharedPreferences(activity, loginType + "_guest", guest);
		}

		Login.login(activity, loginType, accessToken, false, extendParam1, extendParam2);
	}

}
