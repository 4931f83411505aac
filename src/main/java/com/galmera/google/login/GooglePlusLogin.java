package com.galmera.google.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;
import com.galmera.google.contants.RequestCode;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Google sign-in provider. The API client and both email fields are static, so every instance and
 * GuestLogin share them. Logout clears both emails.
 */
public class GooglePlusLogin implements GHCApi.ILogin, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GHome-GooglePlusLogin";
    /**
     * Built in initial(). logout() and pickUserAccount() dereference it, so initial() must run
     * before either of them.
     */
    public static GoogleApiClient mGoogleApiClient;
    public static String TYPE_KEY = "type_key";

    GHCApi.ResultHandler logoutCallback;

    public static final String SCOPE = "oauth2:https://www.googleapis" +
            ".com/auth/userinfo.profile";
    public static String mEmail; // Received from onActivityResult;
    public static String mQuickEmail; // Received from quick google login;
    private Activity context;
    public GHCApi.ResultHandler handler;
    /**
     * Request code for the sign-in intent. onActivityResult matches on it, so it must stay
     * distinct from the RequestCode pick and recover codes, which are handled there too.
     */
    private static final int RC_SIGN_IN = 7;


    private boolean isGuestUpgrade;

    public String getEmail() {
        return mEmail;
    }

    /**
     * With no email, the account picker opens and the flow continues in onActivityResult. With an
     * email, a token task runs only if a network is active; otherwise the handler gets the offline
     * error code.
     */
    private void googleLogin() {
        Log.debug(TAG, "googleLogin email = " + mEmail);
        // Wait for accout input
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                LoginForeground foreground = new LoginForeground(context, mEmail,
                        SCOPE, isGuestUpgrade);
                foreground.execute();
            } else {
                String msg = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                Log.error(TAG, "googleLogin: " + msg);
                if (handler != null) {
                    handler.handleResult(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, msg, null);
                }
            }
        }
        // Runs after every branch, including the one that only launched the picker, so the shared
        // dialog is always dismissed here.
        if (GHome.dialog != null && GHome.dialog.isShowing())
            GHome.dialog.dismiss();
    }

    @Override
    public String getLoginType() {
        return "google";
    }

    /**
     * Stores the email in both fields, so a later non-upgrade login() reuses it and skips the
     * picker.
     */
    public void loginEmail(String email) {
        mEmail = email;
        mQuickEmail = mEmail;
        googleLogin();
    }

    @Override
    public boolean isSupportAutoLogin() {
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler callback) {
        if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void setExtendParam(String key, String value) {

    }

    @Override
    public void onResume() {
    }

    /**
     * connect() is asynchronous, so the callback reports success at once, before the client is
     * connected. Connection failures only reach onConnectionFailed.
     */
    @Override
    public void initial(Activity activity, GHCApi.ResultHandler callback) {
        Log.debug(TAG, "initial");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this)
                .build();
        Log.debug(TAG, "mGoogleApiClient.connect() = " + mGoogleApiClient.isConnected());
        mGoogleApiClient.connect();
        if (callback != null) {
            callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    /**
     * A guest upgrade clears mEmail, so the picker always opens, after a sign-out. Otherwise the
     * last quick-login email is reused, and the picker is skipped when it is set.
     */
    @Override
    public void login(Activity activity, boolean isGuestUpgrade, GHCApi.ResultHandler callback) {
        this.context = activity;
        handler = callback;
        this.isGuestUpgrade = isGuestUpgrade;
        Log.debug(TAG, "login isGuestUpgrade=" + isGuestUpgrade);
        if (isGuestUpgrade) {
            mEmail = null;
        } else {
            mEmail = mQuickEmail;
        }
        googleLogin();
    }

    /**
     * Clears both emails first, so the next non-upgrade login opens the picker. Facebook is logged
     * out as well when its SDK is initialised.
     */
    @Override
    public void logout(Activity activity, GHCApi.ResultHandler callback) {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        mEmail = null;
        mQuickEmail = null;

        logoutCallback = callback;

        Log.debug(TAG, "sign out");
        // The listener is registered once and then kept. It reads logoutCallback, which each
        // logout overwrites and which is nulled after one report, so each logout is answered at
        // most once, and it signs out only while a logout is pending.
        if (mConnectionCallbacks == null) {
            mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnectionSuspended(int i) {
                    // A suspension reports success whether or not signOut could run.
                    if (logoutCallback != null && mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        if (logoutCallback != null) {
                            logoutCallback.handleResult(0, ErrorCode.getErrMsg(0),
                                    new HashMap<String, String>());
                            logoutCallback = null;
                        }
                    } else {
                        if (logoutCallback != null) {
                            logoutCallback.handleResult(0, ErrorCode.getErrMsg(0),
                                    new HashMap<String, String>());
                            logoutCallback = null;
                        }
                    }
                }

                @Override
                public void onConnected(Bundle bundle) {
                    if (logoutCallback != null && mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                        if (logoutCallback != null) {
                            logoutCallback.handleResult(0, ErrorCode.getErrMsg(0),
                                    new HashMap<String, String>());
                            logoutCallback = null;
                        }
                    } else {
                        // A connected event while the client reports not connected answers
                        // ERROR_LOGOUT_FAIL instead of success.
                        if (logoutCallback != null) {
                            logoutCallback.handleResult(ErrorCode.ERROR_LOGOUT_FAIL,
                                    ErrorCode.getErrMsg(ErrorCode.ERROR_LOGOUT_FAIL),
                                    new HashMap<String, String>());
                            logoutCallback = null;
                        }
                    }
                }
            };
            mGoogleApiClient.registerConnectionCallbacks(mConnectionCallbacks);
        }
        // Signs out at once when connected. Otherwise connect(), and the registered onConnected
        // does the sign-out and reports.
        if (mGoogleApiClient.isConnected()) {

            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            if (null != logoutCallback) {
                logoutCallback.handleResult(0, ErrorCode.getErrMsg(0),
                        new HashMap<String, String>());
                logoutCallback = null;
            }

        } else {
            mGoogleApiClient.connect();
        }
    }


    GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;


    /**
     * For a guest upgrade, the sign-in intent starts only from the logout callback, whatever code
     * it reports. The result comes back as RC_SIGN_IN.
     */
    private void pickUserAccount() {
        Log.debug(TAG, "pickUserAccount");
        if (isGuestUpgrade) {

            logout(context, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int code, String msg, Map<String, String> extras) {
                    //在当前显示进行正常登陆流程
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    context.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        } else {
            //在当前显示进行正常登陆流程
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            context.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * True only when an active network exists and reports connected. It uses the context stored by
     * login(), so it must not run before login().
     */
    private boolean isDeviceOnline() {
        Log.debug(TAG, "isDeviceOnline");
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Can be called off the UI thread (from the token task), so the dialog or intent is posted to
     * the activity's UI thread. Both paths use REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, which
     * onActivityResult treats as "retry the token fetch on OK". Other exception types are ignored.
     */
    public static void handleException(final Activity activity,
                                       final Exception e) {
        Log.info(TAG, "handleException: " + e.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    Log.debug(TAG, "GooglePlayServicesAvailabilityException");
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity,
                            RequestCode.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Log.debug(TAG, "UserRecoverableAuthException");
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    activity.startActivityForResult(intent,
                            RequestCode.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * REQUEST_CODE_PICK_ACCOUNT carries a picked account name. The two recover codes return from a
     * recovery screen and retry with the stored email. RC_SIGN_IN carries the Google sign-in
     * result. Any other code is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.debug(TAG, "onActivityResult requestCode = " + requestCode
                + ",resultCode = " + resultCode);
        if (requestCode == RequestCode.REQUEST_CODE_PICK_ACCOUNT) {
            // Result codes other than OK and CANCELED report nothing.
            if (resultCode == Activity.RESULT_OK) {
                String email =
                        data
                                .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                loginEmail(email);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.error(TAG, "Activity.RESULT_CANCELED");
                if (handler != null) {
                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED),
                            new HashMap<String, String>());
                }
            }
        } else if ((requestCode == RequestCode.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR)
                || (requestCode == RequestCode.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)) {
            if (resultCode == Activity.RESULT_OK) {
                LoginForeground foreground = new LoginForeground(context, getEmail(),
                        SCOPE, isGuestUpgrade);
                foreground.execute();
            } else {
                Log.error(TAG, "!Activity.RESULT_OK");
                if (handler != null) {
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED),
                            new HashMap<String, String>());
                }
            }
        } else if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // On success, the account email goes through loginEmail, which stores it and starts
            // the token task.
            if (result.isSuccess()) {
                // Signed in successfully, show authenticated UI.
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.debug(TAG, "display name: " + acct.getEmail());
                loginEmail(acct.getEmail());


            } else {
                if (handler != null) {
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED),
                            new HashMap<String, String>());
                }
            }
        }
    }

    /**
     * A pending logoutCallback is answered with ERROR_LOGOUT_FAIL, as when the client reports not
     * connected; handler is not answered from here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.debug(TAG, "onConnectionFailed = " + mGoogleApiClient.isConnected());
        if (logoutCallback != null) {
            logoutCallback.handleResult(ErrorCode.ERROR_LOGOUT_FAIL, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGOUT_FAIL),
                    new HashMap<String, String>());
            logoutCallback = null;
        }
    }
}
