// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil: OAuth tokens
// for a Google account. The stand-in issues a token derived from the account and scope, so the
// same account always gets the same token.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return "ya29." + Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
