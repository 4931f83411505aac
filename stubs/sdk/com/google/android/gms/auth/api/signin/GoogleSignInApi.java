// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi.
// No account chooser can be shown here: the sign-in intent already names the stand-in Google
// account, and delivered back to the activity as the result data it signs that account in.
// A result without data (the user backed out) is an unsuccessful sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /** The Google account every stand-in sign-in picks. */
    public static final String ACCOUNT = "standin.player@gmail.com";
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SIGNED_IN = "signedIn";
    static final String EXTRA_EMAIL = "email";

    private GoogleSignInAccount signedIn;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_SIGNED_IN, true);
        GoogleSignInOptions options = client.getOptions(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.requestsEmail()) {
            intent.putExtra(EXTRA_EMAIL, ACCOUNT);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return new GoogleSignInResult(null);
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(signedIn);
    }

    public void signOut(GoogleApiClient client) {
        signedIn = null;
    }
}
