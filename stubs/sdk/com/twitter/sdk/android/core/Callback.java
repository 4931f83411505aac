// Stand-in for the Twitter kit's com.twitter.sdk.android.core.Callback (twitter-core 3.x): the
// outcome of a Twitter operation, also usable as the callback of a REST call.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        success(new Result<>(response.body()));
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(t instanceof TwitterException ? (TwitterException) t : new TwitterException(t.getMessage(), t));
    }
}
