// Stand-in for the Twitter kit's com.twitter.sdk.android.core.services.AccountService (the
// account/verify_credentials REST call): answers with the profile of the session's user, or fails
// without a session.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        if (session == null) {
            return Calls.failure(new TwitterException("Invalid or expired token (401)"));
        }
        return Calls.response(new User(session.getUserId(), session.getUserName()));
    }
}
