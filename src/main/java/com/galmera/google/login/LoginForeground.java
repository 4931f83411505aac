/*
 * Runs the Google token step for a chosen email and scope as an AbstractLoginTask and passes the
 * guest-upgrade flag on to Login.login. fetchToken first logs in with a freshly fetched token,
 * then fetches a token again and returns it. When the second fetch fails, the user is sent to a
 * recovery screen or ERROR_LOGIN_FAILED is reported.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.util.Log;

import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.Login;
import com.galmera.google.config.LoginConfig;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.HashMap;

public class LoginForeground extends AbstractLoginTask {

    private static final String TAG = "GHome-AbstractLoginTask";
    private boolean isGuestUpgrade;

    public LoginForeground(Activity activity, String email, String scope, boolean isGuestUpgrade) {
        // The activity, email and scope go to AbstractLoginTask; only the guest-upgrade flag is
        // kept in this class.
        super(activity, email, scope);
        this.isGuestUpgrade = isGuestUpgrade;
    }

    @Override
    protected String fetchToken() {
        Log.d(TAG, "fetchToken");
    	// Any exception from the first token fetch or from Login.login is only logged, so control
    	// always reaches the second fetch below.
    	try {
            Login.login(mActivity, LoginConfig.mLogin.getLoginType(), GoogleAuthUtil.getToken(mActivity, mEmail, mScope),isGuestUpgrade, null, null);
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e(TAG, "fetchToken google login: " + e);
    	}


			try {
                Log.e(TAG, "fetchToken Google AuthUtil:" + mEmail);
                return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            } catch (UserRecoverableAuthException userAuthEx) {
                // No handler call here. The flow resumes in onActivityResult with request code
                // REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR once the user acts.
                GooglePlusLogin.handleException(mActivity, userAuthEx);
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
                // Report and log the error as appropriate for your app.
                Log.w(TAG, "FatalException error " + fatalException.getMessage());
                onError("FatalException error " + fatalException.getMessage(), fatalException);
                // LoginConfig.mLogin and its handler are used without null checks, so both must be
                // set before this task runs; the IOException branch reports in the same way.
                LoginConfig.mLogin.handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED),
                        new HashMap<String, String>());
            } catch (IOException transientEx) {
                // network or server error, the call is expected to succeed if you
                // try again later.
                Log.w(TAG, "iOException error " + transientEx.getMessage());
                onError("iOException error " + transientEx.getMessage(), transientEx);
                LoginConfig.mLogin.handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED),
                        new HashMap<String, String>());
		}
		// Reached only when one of the three catch blocks ran, so a null return means no token was
		// obtained.
		return null;
	}
}
