// Stand-in for the Twitter kit's com.twitter.sdk.android.core.Result: the value a successful
// Twitter operation delivers.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
