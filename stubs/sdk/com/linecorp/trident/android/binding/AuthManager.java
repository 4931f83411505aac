// Stand-in for LINE Trident's com.linecorp.trident.android.binding.AuthManager: the signed-in
// LINE account. No LINE app or web page can be shown here: signIn signs in one stand-in LINE user
// of the configured app at once (each sign-in gets the same first token); refresh issues a
// new access token while signed in. Tests may set failNextSignIn.
package com.linecorp.trident.android.binding;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthManager {

    public interface CredentialsChangedCallback {
        void onCredentialsChanged(boolean isSignedIn, String userKey, AuthProvider provider);
    }

    /** Set by tests only: the next sign-in is cancelled by the user (used once). */
    public static boolean failNextSignIn;

    private static final AuthManager instance = new AuthManager();

    private CredentialsChangedCallback credentialsChangedCallback;
    private String userKey;
    private String accessToken;
    private int issued;

    public static AuthManager getInstance() {
        return instance;
    }

    public void setCredentialsChangedCallback(CredentialsChangedCallback callback) {
        credentialsChangedCallback = callback;
    }

    public void signIn(AuthProvider provider, CallBackListener2<Boolean, Error> callback) {
        TridentSDK sdk = TridentSDK.getInstance();
        if (!sdk.isInitialized()) {
            callback.onCallback(false, new Error(2, "SDK is not initialized"));
            return;
        }
        if (failNextSignIn) {
            failNextSignIn = false;
            callback.onCallback(false, new Error(3, "user canceled"));
            return;
        }
        userKey = "U" + digest("line-user:" + sdk.configuration.appId);
        issued = 0;
        accessToken = newToken();
        if (credentialsChangedCallback != null) {
            credentialsChangedCallback.onCredentialsChanged(true, userKey, provider);
        }
        callback.onCallback(true, null);
    }

    public void refresh(CallBackListener2<Boolean, Error> callback) {
        if (userKey == null) {
            callback.onCallback(false, new Error(4, "not signed in"));
            return;
        }
        accessToken = newToken();
        callback.onCallback(true, null);
    }

    public void signOut() {
        String oldKey = userKey;
        userKey = null;
        accessToken = null;
        if (oldKey != null && credentialsChangedCallback != null) {
            credentialsChangedCallback.onCredentialsChanged(false, oldKey, AuthProvider.AuthProviderLINE);
        }
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserKey() {
        return userKey;
    }

    private String newToken() {
        issued++;
        return "line." + digest(userKey + ":" + issued);
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
