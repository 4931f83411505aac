// Stand-in for the Twitter kit's com.twitter.sdk.android.core.identity.TwitterAuthClient (the
// OAuth authorisation flow). No Twitter app or web page can be shown here: authorize signs in one
// stand-in Twitter user at once, with a token derived from the app's consumer key, makes it the
// active session and delivers it to the callback. Tests may set failNext.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TwitterAuthClient {

    /** The Twitter user every stand-in authorisation signs in. */
    public static final long USER_ID = 1000000001L;
    private static final String USER_NAME = "standin_player";
    /** Set by tests only: the next authorisation is refused (used once). */
    public static boolean failNext;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (failNext) {
            failNext = false;
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        TwitterAuthConfig app = TwitterCore.getInstance().getAuthConfig();
        TwitterAuthToken token = new TwitterAuthToken(USER_ID + "-" + digest(app.getConsumerKey() + USER_ID),
                digest(app.getConsumerSecret() + USER_ID));
        TwitterSession session = new TwitterSession(token, USER_ID, USER_NAME);
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    /** authorize never opens a screen, so no result is ever waiting here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
