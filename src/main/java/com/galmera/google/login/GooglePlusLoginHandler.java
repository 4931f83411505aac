/*
 * Shows a toast for a login result and, when the code is Activity.RESULT_OK, starts the Google
 * token task again. It works on the GooglePlusLogin given at construction and reads that login's
 * email only when a result arrives.
 */
package com.galmera.google.login;

import android.app.Activity;

import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;

import java.util.Map;

public class GooglePlusLoginHandler implements GHCApi.ResultHandler {
    GooglePlusLogin mGooglePlusLogin;
    Activity context;
    private boolean isGuestUpgrade;

    public GooglePlusLoginHandler(Activity context, GooglePlusLogin google,
                                  boolean isGuestUpgrade) {
        super();
        this.context = context;
        mGooglePlusLogin = google;
        this.isGuestUpgrade = isGuestUpgrade;
    }


    @Override
    public void handleResult(final int code, String msg, final Map<String, String> extras) {
        // Null extras is treated as an unknown error before the code is read, so even a RESULT_OK
        // with null extras starts no task.
        if (extras == null) {
            ToastUtil.showMessage(context, "Unknown error, click the button again");
            return;
        }
        if (code == Activity.RESULT_OK) {
            ToastUtil.showMessage(context, "Logining..");
            // getEmail returns the shared static email, so the task uses whichever address was set
            // last.
            LoginForeground foreground = new LoginForeground(context, mGooglePlusLogin.getEmail(),
                    GooglePlusLogin.SCOPE, isGuestUpgrade);
            foreground.execute();
        } else if (code == Activity.RESULT_CANCELED) {
            ToastUtil.showMessage(context, "User rejected authorization.");
        } else {
            ToastUtil.showMessage(context, "Unknown error, click the button again");
        }
    }

}
