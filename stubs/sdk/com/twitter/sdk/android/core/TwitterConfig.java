// Stand-in for the Twitter kit's com.twitter.sdk.android.core.TwitterConfig: the settings
// Twitter.initialize applies.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final Logger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Builder builder) {
        logger = builder.logger;
        authConfig = builder.authConfig;
        debug = builder.debug;
    }

    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        /**
         * Ignores the context; the Twitter kit's Builder throws IllegalArgumentException on a null
         * context, but this stub does not.
         */
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
