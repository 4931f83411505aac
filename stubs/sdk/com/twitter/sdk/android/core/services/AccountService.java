// Stand-in for the Twitter kit's com.twitter.sdk.android.core.services.AccountService (the
// account/verify_credentials REST call): answers with the profile of the session's user, or fails
// without a session.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.Callback;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (session == null) {
                    callback.onFailure(this, new TwitterException("Invalid or expired token (401)"));
                } else {
                    callback.onResponse(this, new User(session.getUserId(), session.getUserName()));
                }
            }
        };
    }
}
