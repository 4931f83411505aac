/*
 * Signs the user in with Twitter and reports the outcome through a GHCApi result handler. initial
 * configures the Twitter SDK with a consumer key and secret read from app resources and reports
 * success at once. login creates a TwitterLoginUtils helper and registers a callback on it, and
 * onActivityResult forwards the login activity's result to that helper, which drives the callback.
 * On success the session's token, secret and user id go to the handler saved by login; on failure
 * an error code and an empty map do, and both paths dismiss GHome.dialog if it is showing.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GHome;
import com.galmera.google.contants.Constants;
import com.galmera.google.utils.TwitterLoginUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.HashMap;

public class TwitterLogin implements GHCApi.ILogin {
    private static String TAG = "TwitterLogin";

    /**
     * Set by each login call and used by both callback branches without a null check, so login
     * needs a non-null handler.
     */
    public GHCApi.ResultHandler mHandler;
    private TwitterLoginUtils twitterLoginUtils;

    public void initial(Activity _activity, GHCApi.ResultHandler _handler) {
        Log.debug(TAG, "initial");
        Twitter.initialize(_activity);

        // Key and secret come from string resources looked up by these names, and the built config
        // is applied by the initialize call that follows.
        TwitterConfig config = new TwitterConfig.Builder(_activity)
                .logger(new DefaultLogger(android.util.Log.DEBUG))//日志级别
                .twitterAuthConfig(new TwitterAuthConfig(ResourceFinder.getString(_activity, "com.twitter.sdk.android.CONSUMER_KEY")
                        , ResourceFinder.getString(_activity, "com.twitter.sdk.android.CONSUMER_SECRET")))
                .debug(true)//是否为调试模式
                .build();

        Twitter.initialize(config);

        // Initialization reports code 0 with the matching ErrorCode message and an empty map; a
        // null handler is allowed here.
        if (_handler != null)
            _handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
    }

    public void login(final Activity _activity, boolean isAutoLogin, GHCApi.ResultHandler _handler) {
        mHandler = _handler;
        // A new helper replaces any earlier one on each login, and onActivityResult forwards only
        // to the latest one.
        twitterLoginUtils = new TwitterLoginUtils(_activity);
        twitterLoginUtils.setOnLoginByTwitterClick(new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                //登录成功
                //获取session
                final TwitterSession session = twitterSessionResult.data;
                //获取用户名
                final String userName = session.getUserName();
                // This verify call only logs the profile, or its failure, and does not change the
                // result reported below.
                TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, true, false).enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        android.util.Log.d(TAG, "success token = " + userResult.data);
                        User userData = userResult.data;
                        String userMessage = userData.profileImageUrl;
                        android.util.Log.d(TAG, "userMessage--->" + userMessage);
                        android.util.Log.d(TAG, "userName--->" + userName);

                    }

                    @Override
                    public void failure(TwitterException exception) {
                        if (GHome.dialog != null && GHome.dialog.isShowing()) {
                            GHome.dialog.dismiss();
                        }
                        android.util.Log.e(TAG, "verify fail:", exception);

                    }
                });

                // The handler gets accessToken as the OAuth token, extendParam1 as the token
                // secret and extendParam2 as the numeric user id in decimal, so user id 12345 is
                // sent as "12345".
                HashMap<String, String> result = new HashMap<String, String>();
                result.put("accessToken", session.getAuthToken().token);
                result.put("extendParam1", session.getAuthToken().secret);
                result.put("extendParam2", session.getUserId() + "");
                if (GHome.dialog != null && GHome.dialog.isShowing())
                    GHome.dialog.dismiss();
                mHandler.handleResult(0, "twitter login success", result);
            }

            @Override
            public void failure(TwitterException exception) {
                //登录失败
                android.util.Log.e(TAG, "login fail:", exception);
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                // Failure reports Constants.GHOME_LOGIN_FAIL with an empty map, so no keys can be
                // read on this path.
                mHandler.handleResult(Constants.GHOME_LOGIN_FAIL, "twitter login fail", new HashMap<String, String>());
            }
        });
    }

    public void logout(Activity _activity, GHCApi.ResultHandler _handler) {
        // Logout holds no Twitter state here and only reports code 0 to a non-null handler.
        if (_handler != null)
            _handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 140: request code of the Twitter login flow
        if (requestCode == 140) {
            // twitterLoginUtils is null until login has run, so this forward relies on login being
            // called first.
            twitterLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void destrory(Activity _activity, GHCApi.ResultHandler _handler) {
    }

    /**
     * Returning false marks this login type as unable to sign in silently.
     */
    public boolean isSupportAutoLogin() {
        return false;
    }

    public void setExtendParam(String key, String value) {

    }

    public String getLoginType() {
        return "twitter";
    }
}
