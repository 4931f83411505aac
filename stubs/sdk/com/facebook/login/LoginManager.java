// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (facebook-login). No Facebook
// app or web page can be shown here: a login signs in one stand-in Facebook user at once and
// delivers the outcome to the registered callback. Tests may set cancelNext.
package com.facebook.login;

import android.app.Activity;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class LoginManager {

    /** The id of the Facebook user every stand-in login signs in. */
    private static final String USER_ID = "100000000000001";
    /** Set by tests only: the next login is cancelled by the user (used once). */
    public static boolean cancelNext;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        // No login screen is shown, so how it would be shown changes nothing.
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (cancelNext) {
            cancelNext = false;
            callback.onCancel();
            return;
        }
        // The token names the user and the granted permissions.
        String grant = USER_ID + ":" + String.join(",", permissions);
        AccessToken token = new AccessToken("EA" + Base64.encodeToString(
                grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING), USER_ID);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
