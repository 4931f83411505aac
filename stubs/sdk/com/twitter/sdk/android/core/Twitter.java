// Stand-in for the Twitter kit's com.twitter.sdk.android.core.Twitter: sets the kit up for the app.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    static TwitterConfig config;

    /** Without a config the kit has no consumer key yet; initialize(TwitterConfig) provides it. */
    public static void initialize(Context context) {
        if (config == null) {
            config = new TwitterConfig.Builder(context).build();
        }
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
