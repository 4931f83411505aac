// Stand-in for the Twitter kit's com.twitter.sdk.android.core.models.User: a Twitter profile.
package com.twitter.sdk.android.core.models;

public class User {

    public final String profileImageUrl;

    public User(long id, String screenName) {
        this.profileImageUrl = "standin://twitter/profile_images/" + id + "/" + screenName + "_normal.png";
    }
}
