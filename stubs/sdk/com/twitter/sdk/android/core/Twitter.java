// Stand-in for the Twitter kit's com.twitter.sdk.android.core.Twitter: sets the kit up for the app.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    static TwitterConfig config;

    /** Sets nothing: only initialize(TwitterConfig) gives the kit its consumer key. */
    public static void initialize(Context context) {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static void log(String text) {
        if (config != null && config.debug && config.logger != null) {
            config.logger.d("Twitter", text);
        }
    }
}
