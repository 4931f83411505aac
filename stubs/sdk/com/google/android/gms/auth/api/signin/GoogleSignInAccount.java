// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount:
// a signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** Null unless the sign-in options requested the email. */
    public String getEmail() {
        return email;
    }
}
