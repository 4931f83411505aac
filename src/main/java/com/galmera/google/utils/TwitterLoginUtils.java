package com.galmera.google.utils;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Runs the Twitter authorisation for one activity. The session or the failure goes to the callback
 * given to setOnLoginByTwitterClick.
 */
public class TwitterLoginUtils {

    private final Activity activity;
    private final TwitterAuthClient authClient = new TwitterAuthClient();

    public TwitterLoginUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the authorisation at once, as a click on the Twitter login button would.
     */
    public void setOnLoginByTwitterClick(Callback<TwitterSession> callback) {
        authClient.authorize(activity, callback);
    }

    /**
     * Hands the result of the authorisation screen (request code 140) to the auth client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
