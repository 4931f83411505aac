/*
 * Offers a guest player a choice of accounts to bind, with one button per provider enabled in a
 * string of digit flags. onCreate does all the setup: it inflates the layout, blocks cancelling,
 * shows the enabled buttons and wires the listeners. Each provider button logs the stored
 * LoginType value and clears the Facebook session and the cached Google email. It then selects
 * that provider through Config.setILogin, starts GHCApi.my_login with the stored handler and
 * dismisses the dialog. The close icon reports GHOME_BIND_CANCEL to the same handler instead.
 */
package com.galmera.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.contants.Constants;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.utils.ResourceFinder;

import java.util.HashMap;

public class GuestUpgradeDialog extends BaseDialog{

    private final String TAG = "GuestUpgradeDialog";
    private Context context;
    private GHCApi.ResultHandler handler;
    private String loginType;
    private boolean force;
    private TextView tvLineBind;
    private TextView tvGoogleBind;
    private TextView tvTwitterBind;
    private TextView tvFacebookBind;

    /**
     * context must be an Activity, because each bind button casts it before calling
     * GHCApi.my_login. handler must not be null, because the close icon calls it directly. A null
     * or empty loginType switches no button to visible.
     */
    public GuestUpgradeDialog(Context context, int themeResId, String loginType, GHCApi.ResultHandler handler){
        super(context, themeResId);
        this.context = context;
        this.loginType = loginType;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // Layout and view ids are resolved by name through ResourceFinder, so the layout must
            // contain views with exactly these names; otherwise findViewById returns null and the
            // listener setup below fails.
            this.setContentView(ResourceFinder.getLayoutId(context, "g_ghome_guest_upgrade"));
            setCanceledOnTouchOutside(false);   // 设置触摸弹窗外部收不收起弹窗
            setCancelable(false); // 禁止取消

            // 初始化控件
            tvLineBind = findViewById(ResourceFinder.getId(context, "line_guest_upgrade"));
            tvGoogleBind = findViewById(ResourceFinder.getId(context, "google_guest_upgrade"));
            tvTwitterBind = findViewById(ResourceFinder.getId(context, "twitter_guest_upgrade"));
            tvFacebookBind = findViewById(ResourceFinder.getId(context, "facebook_guest_upgrade"));

            // 设置按钮展示
            if (!TextUtils.isEmpty(loginType)) {
                setBindBtnShow(loginType);
            }

            // 设置 line 绑定监听
            tvLineBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加日志
                    Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));
                    // 清空Facebook登录缓存 避免自动登录影响
                    LoginManager.getInstance().logOut();
                    // 清空登录缓存
                    GooglePlusLogin.mEmail = null;
                    // The provider is set in Config just before the login call; every bind button
                    // here passes true as my_login's third argument, while the login picker passes
                    // false.
                    Config.setILogin(LoginConfig.mLineLogin);
                    GHCApi.my_login((Activity) context, force, true, handler);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });

            // 设置 google 绑定监听
            tvGoogleBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加日志
                    Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));
                    // 清空Facebook登录缓存 避免自动登录影响
                    LoginManager.getInstance().logOut();
                    // 清空登录缓存
                    GooglePlusLogin.mEmail = null;
                    // Same steps as the line button; only the provider handed to Config differs.
                    Config.setILogin(LoginConfig.mLogin);
                    GHCApi.my_login((Activity) context, force, true, handler);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });

            // 设置 twitter 绑定监听
            tvTwitterBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加日志
                    Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));
                    // 清空Facebook登录缓存 避免自动登录影响
                    LoginManager.getInstance().logOut();
                    // 清空登录缓存
                    GooglePlusLogin.mEmail = null;
                    // Same steps again, with the twitter provider selected.
                    Config.setILogin(LoginConfig.mTwitterLogin);
                    GHCApi.my_login((Activity) context, force, true, handler);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });

            // 设置 facebook 绑定监听
            tvFacebookBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 增加日志
                    Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));
                    // 清空Facebook登录缓存 避免自动登录影响
                    LoginManager.getInstance().logOut();
                    // 清空登录缓存
                    GooglePlusLogin.mEmail = null;
                    // Same steps again, with the facebook provider selected.
                    Config.setILogin(LoginConfig.mLoginFacebook);
                    GHCApi.my_login((Activity) context, force, true, handler);
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });

            // 退出键监听
            findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports GHOME_BIND_CANCEL with the bind-cancel text; the login picker's close icon reports
                    // GHOME_LOGIN_CANCEL instead.
                    handler.handleResult(Constants.GHOME_BIND_CANCEL,
                            ResourceFinder.getString(context, "gl_bind_cancel"), new HashMap<String, String>());
                    // Unlike the bind buttons, closing dismisses with no isShowing check and
                    // leaves the login caches untouched.
                    dismiss();
                }
            });
        }
    }

    /**
     * Flags are read by position from the end of the string: 7th from last is line, 6th twitter,
     * 3rd google and 2nd facebook; the last digit and the 4th and 5th from last are not read here.
     * A position is checked only if the string is long enough, so a shorter string enables fewer
     * providers. For "1000110" (length 7), characters 0, 4 and 5 are "1", so line, google and
     * facebook become visible. Buttons only ever become visible here; none is hidden.
     */
    private void setBindBtnShow(String loginTypes) {
        // 设置按钮显示
        if (loginTypes.length() >= 7 && loginTypes.substring(loginTypes.length() - 7, loginTypes.length() - 6).equals("1")) {
            setLogibBtnShow("line", 1);
        }
        if (loginTypes.length() >= 3 && loginTypes.substring(loginTypes.length() - 3, loginTypes.length() - 2).equals("1")) {
            setLogibBtnShow("google", 1);
        }
        if (loginTypes.length() >= 6 && loginTypes.substring(loginTypes.length() - 6, loginTypes.length() - 5).equals("1")) {
            setLogibBtnShow("twitter", 1);
        }
        if (loginTypes.length() >= 2 && loginTypes.substring(loginTypes.length() - 2, loginTypes.length() - 1).equals("1")) {
            setLogibBtnShow("facebook", 1);
        }
    }

    /**
     * 设置按钮的显示
     * @param loginType 对应登录方式
     * @param showType 1:显示
     */
    public void setLogibBtnShow(String loginType, int showType) {
        // A showType other than 1, or a name other than these four, changes nothing; the button
        // fields are found in onCreate, so this works only after onCreate has run.
        if (loginType.equals("line") && showType == 1) {
            tvLineBind.setVisibility(View.VISIBLE);
        }
        if (loginType.equals("google") && showType == 1) {
            tvGoogleBind.setVisibility(View.VISIBLE);
        }
        if (loginType.equals("twitter") && showType == 1) {
            tvTwitterBind.setVisibility(View.VISIBLE);
        }
        if (loginType.equals("facebook") && showType == 1) {
            tvFacebookBind.setVisibility(View.VISIBLE);
        }
    }
}
