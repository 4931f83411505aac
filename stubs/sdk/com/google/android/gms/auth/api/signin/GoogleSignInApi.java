// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi.
// No account chooser can be shown here: the sign-in intent already names the stand-in Google
// account, and delivered back to the activity as the result data it signs that account in.
// A result without data (the user backed out) is an unsuccessful sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /** The Google account every stand-in sign-in picks. */
    private static final String ACCOUNT = "standin.player@gmail.com";
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SIGNED_IN = "signedIn";
    static final String EXTRA_EMAIL = "email";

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
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL)));
    }

    public void signOut(GoogleApiClient client) {
        // The signed-in account lives only in the result handed to the caller; nothing is kept here.
    }
}
