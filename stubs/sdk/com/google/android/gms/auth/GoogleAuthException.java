// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException
// (play-services-auth): an OAuth token request that cannot succeed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
