/*
 * Implements the guest login type: no account or token is fetched, and login, logout and initial
 * each report code 0 straight away. It shares the GHome dialog and guest flag, and the Google API
 * client, with the other login types.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;

import java.util.HashMap;
import java.util.Map;

public class GuestLogin implements GHCApi.ILogin {
    public GHCApi.ResultHandler mHandler;
    private Activity context;
    private static String TAG = "GuestLogin";

    @Override
    public String getLoginType() {
        return "guest";
    }

    @Override
    public boolean isSupportAutoLogin() {
        return true;
    }

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler callback) {
        Log.debug(TAG, "initial");
        if (callback != null) {
            callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void login(Activity activity,boolean isGuestUpgrade, GHCApi.ResultHandler callback) {
        this.context = activity;
        mHandler = callback;
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("accessToken", "");
        // The shared dialog is dismissed before the handler runs.
        if (GHome.dialog != null && GHome.dialog.isShowing())
            GHome.dialog.dismiss();
        // mHandler is called without a null check, so login needs a non-null callback; the extras
        // always hold an empty accessToken entry.
        mHandler.handleResult(0, "guest login success", extras);
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler callback) {
        // GHome.isGuest is cleared before the callback runs, and whether or not a callback is
        // given.
        GHome.isGuest=false;
        if (callback != null) {
            callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler callback) {
        // Destroying the guest login disconnects the static client that GooglePlusLogin.initial
        // builds, but only when that client exists and is connected.
        if (null != GooglePlusLogin.mGoogleApiClient && GooglePlusLogin.mGoogleApiClient.isConnected()) {
            GooglePlusLogin.mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setExtendParam(String key, String value) {

    }
}
