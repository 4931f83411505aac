// Stand-in for the Twitter kit's com.twitter.sdk.android.core.TwitterCore: holds the signed-in
// session and the REST client that acts for it.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    private TwitterSession activeSession;

    public static TwitterCore getInstance() {
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        if (Twitter.config == null || Twitter.config.authConfig == null) {
            throw new IllegalStateException("Must initialize Twitter with a TwitterAuthConfig before using it");
        }
        return Twitter.config.authConfig;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
        Twitter.log("active session: " + (session == null ? "none" : "@" + session.getUserName()));
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
