/*
 * Presents the login picker, whose provider buttons all route to one onClick handler through
 * integer tags: 1 google, 2 facebook, 3 guest, 4 twitter, 5 line. When a flag string is given,
 * onCreate builds a vertical list from it. The first three enabled providers go on one page and
 * the rest on a second page reached with the More toggle. Choosing a provider closes the dialog
 * held in GHome.dialog, selects the provider in Config and calls GHCApi.my_login; guest login
 * first asks for confirmation through CustomDialog. The close icon reports GHOME_LOGIN_CANCEL to
 * the handler.
 */
package com.galmera.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmera.android.utils.StringUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.contants.Constants;
import com.galmera.google.utils.ResourceFinder;
import com.galmera.googlesdk.R;

import java.util.HashMap;

public class SelectModeDialog extends Dialog implements View.OnClickListener{

    private final String TAG = "SelectModeDialog";
    private Context context;
    private GHCApi.ResultHandler handler;
    private String loginType;
    private boolean force;
    private LinearLayout llHorizontalLogin;
    private LinearLayout llVerticalLogin;
    private LinearLayout llVerticalLoginBack;
    private LinearLayout llVerticalBtn;
    /**
     * rlLoginButton, ivLogin and tvBtnName always point at the row most recently inflated by
     * getView, and each getView call overwrites them.
     */
    private RelativeLayout rlLoginButton;
    private TextView tvLineLogin;
    private TextView tvGoogleLogin;
    private TextView tvFacebookLogin;
    private TextView tvGuestLogin;
    private TextView tvTwitterLogin;
    private ImageView ivLogin;
    private TextView tvBtnName;
    private LayoutInflater inflater;
    /**
     * True while the second page of vertical buttons is shown; tvMore toggles it.
     */
    private boolean isShowBack;
    /**
     * Gates setLoginBtnShow(String, int): it stays false until the flag string is applied, so rows
     * requested earlier are not added.
     */
    private boolean isShowVerticalBtn;
    /**
     * Number of vertical rows added so far; rows 0 to 2 go to the first page and later rows to the
     * second.
     */
    private int showBtnNum = 0;
    private TextView tvMore;

    /**
     * context must be an Activity, because every login path casts it; force is passed unchanged to
     * each GHCApi.my_login call.
     */
    public SelectModeDialog(Context context, int themeResId, String loginType, boolean force, GHCApi.ResultHandler handler){
        super(context, themeResId);
        this.context = context;
        this.loginType = loginType;
        this.force = force;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            this.setContentView(ResourceFinder.getLayoutId(context, "g_ghome_select_mode"));
            setCanceledOnTouchOutside(false);   // 设置触摸弹窗外部收不收起弹窗
            setCancelable(false); // 禁止取消

            // getView needs the inflater while the flag string is applied below, so it must be set
            // before setLoginBtnShow runs.
            inflater = LayoutInflater.from(context);

            // 初始化控件
            ((TextView) findViewById(ResourceFinder.getId(context, "tv_version"))).setText("V3.2.4.1");

            llHorizontalLogin = (LinearLayout) findViewById(ResourceFinder.getId(context, "ll_horizontal_login"));
            llVerticalBtn = (LinearLayout) findViewById(ResourceFinder.getId(context, "ll_vertical_btn"));
            llVerticalLogin = (LinearLayout) findViewById(ResourceFinder.getId(context, "ll_vertical_login"));
            llVerticalLoginBack = (LinearLayout) findViewById(ResourceFinder.getId(context, "ll_vertical_login_back"));
            tvMore = (TextView) findViewById(ResourceFinder.getId(context, "tv_more"));
            tvLineLogin = (TextView) findViewById(ResourceFinder.getId(context, "tv_line_login"));
            tvGoogleLogin = (TextView) findViewById(ResourceFinder.getId(context, "tv_google_login"));
            tvGuestLogin = (TextView) findViewById(ResourceFinder.getId(context, "tv_guest_login"));
            tvTwitterLogin = (TextView) findViewById(ResourceFinder.getId(context, "tv_twitter_login"));
            tvFacebookLogin = (TextView) findViewById(ResourceFinder.getId(context, "tv_facebook_login"));

            // 设置按钮显示
            if (!TextUtils.isEmpty(loginType)) {
                setLoginBtnShow(loginType);
            }

            // 设置按钮监听
            tvGoogleLogin.setOnClickListener(this);
            tvGoogleLogin.setTag(1);
            tvFacebookLogin.setOnClickListener(this);
            tvFacebookLogin.setTag(2);
            tvGuestLogin.setOnClickListener(this);
            tvGuestLogin.setTag(3);
            tvTwitterLogin.setOnClickListener(this);
            tvTwitterLogin.setTag(4);
            tvLineLogin.setOnClickListener(this);
            tvLineLogin.setTag(5);

            // 退出键监听
            findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GHOME_LOGIN_CANCEL signals a cancelled login; the guest-upgrade close icon uses GHOME_BIND_CANCEL.
                    handler.handleResult(Constants.GHOME_LOGIN_CANCEL,
                            ResourceFinder.getString(context, "gl_login_canceled"), new HashMap<String, String>());
                    dismiss();
                }
            });

            // 按钮监听
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShowBack starts false, so the first tap shows the second page and relabels
                    // the toggle "<<Back"; the next tap returns to the first page.
                    isShowBack = !isShowBack;
                    if (isShowBack) {
                        tvMore.setText("<<Back");
                        llVerticalLogin.setVisibility(View.GONE);
                        llVerticalLoginBack.setVisibility(View.VISIBLE);
                    } else {
                        tvMore.setText("More>>");
                        llVerticalLogin.setVisibility(View.VISIBLE);
                        llVerticalLoginBack.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag of the clicked view; every view registered with this listener
        // gets a tag from 1 to 5, and any other value matches no case and does nothing. Each case
        // closes GHome.dialog when it is non-null and showing: the google case does so after
        // starting the login, the others before.
        int type = (int) v.getTag();
        switch (type) {
            case 1:
                // The provider is set in Config just before GHCApi.my_login; the third argument is
                // false on every login path here, while the guest-upgrade dialog passes true.
                Config.setILogin(LoginConfig.mLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                break;
            case 2:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mLoginFacebook);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
            case 3:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                // Guest login first asks for confirmation. The left button cancels and reports
                // ERROR_LOGIN_CANCELED; the right button selects guest login and logs in. Because
                // CustomDialog cannot be cancelled by the user, these buttons are its only exits.
                new CustomDialog.Builder(context).setTitle(ResourceFinder.getString(context, "gl_guest_warn"))
                        .setLeftString(ResourceFinder.getString(context, "gl_guest_cancel"))
                        .setLeftOnClickListener(new CustomDialog.DialogOnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                // The confirmation is cancelled first, so it is already closed
                                // when the handler receives the cancel result.
                                dialog.cancel();

                                HashMap<String, String> map = new HashMap<String, String>();
                                handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED,
                                        ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), map);
                            }
                        })
                        .setRightString(ResourceFinder.getString(context, "gl_guest_confirm"))
                        .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View view) {
                                // Unlike the left button, this one starts the login before closing
                                // the confirmation.
                                Config.setILogin(LoginConfig.mGuestLogin);
                                GHCApi.my_login((Activity) context, force, false, handler);
                                dialog.cancel();
                            }
                        })
                        .create().show();

                break;
            case 4:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mTwitterLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
            case 5:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mLineLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
        }
    }

    /**
     * Positions count from the end: the last digit is guest, 2nd from last facebook, 3rd google,
     * 6th twitter and 7th line; a position that would fall before the start of the string is
     * skipped. Rows are added in the fixed order line, google, guest, twitter, facebook, and that
     * order decides which page each lands on. For "1100111" all five are enabled: line, google and
     * guest fill the first page, twitter and facebook go to the second, and tvMore is shown.
     */
    private void setLoginBtnShow(String loginType) {
        llVerticalBtn.setVisibility(View.VISIBLE);
        // This flag must be set before the calls below, because setLoginBtnShow(String, int) adds
        // nothing while it is false.
        isShowVerticalBtn = true;

        //设计逻辑：若有四个及以上按钮需要显示，则启动More逻辑。
        if (StringUtil.appearNumber(loginType, "1") > 3) {
            tvMore.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
        }

        if (loginType.length() >= 7 && loginType.substring(loginType.length() - 7, loginType.length() - 6).equals("1")) { //判断填写的字符串中倒数第七位是否为1，如果为1则显示按钮
            setLoginBtnShow("line", 1);
        }
        if (loginType.length() >= 3 && loginType.substring(loginType.length() - 3, loginType.length() - 2).equals("1")) {
            setLoginBtnShow("google", 1);
        }
        if (loginType.length() >= 1 && loginType.substring(loginType.length() - 1).equals("1")) {
            setLoginBtnShow("guest", 1);
        }
        if (loginType.length() >= 6 && loginType.substring(loginType.length() - 6, loginType.length() - 5).equals("1")) {
            setLoginBtnShow("twitter", 1);
        }
        if (loginType.length() >= 2 && loginType.substring(loginType.length() - 2, loginType.length() - 1).equals("1")) {
            setLoginBtnShow("facebook", 1);
        }
    }

    /**
     * 初始化按钮样式
     */
    private void getView(){
        // Inflates one row, stores its parts in the shared fields and attaches it to a page. The
        // row's click goes to this dialog's onClick, so the caller must tag rlLoginButton before
        // the row can be clicked.
        View view = inflater.inflate(R.layout.g_ghome_vertical_btn, null);
        rlLoginButton = (RelativeLayout) view.findViewById(ResourceFinder.getId(context, "rl_login_button"));
        tvBtnName = (TextView) view.findViewById(ResourceFinder.getId(context, "tv_btn_name"));
        ivLogin = (ImageView) view.findViewById(ResourceFinder.getId(context, "iv_login"));

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // showBtnNum is read before the caller increments it, so rows 0, 1 and 2 go to
        // llVerticalLogin and row 3 onward to llVerticalLoginBack.
        if (showBtnNum < 3) {
            llVerticalLogin.addView(view);
        } else {
            llVerticalLoginBack.addView(view);
        }
        rlLoginButton.setOnClickListener(this);
    }

    /**
     * 设置按钮的显示
     * @param loginType 对应登录方式
     * @param showType 1:显示
     */
    public void setLoginBtnShow(String loginType, int showType) {
        // Each branch builds a row with getView and fills in that row's icon, label and tag at
        // once, because the next getView call replaces the fields. Each tag matches the code of
        // the same provider's TextView. A showType other than 1, an unknown name, or
        // isShowVerticalBtn still false adds nothing.
        if (loginType.equals("line") && showType == 1 && isShowVerticalBtn) {
            getView();
            ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_line_icon));
            tvBtnName.setText(context.getResources().getText(R.string.gl_login_line));
            rlLoginButton.setTag(5);
            showBtnNum++;
        }
        if (loginType.equals("google") && showType == 1 && isShowVerticalBtn) {
            getView();
            ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_g_icon));
            tvBtnName.setText(context.getResources().getText(R.string.gl_login_google));
            rlLoginButton.setTag(1);
            showBtnNum++;
        }
        if (loginType.equals("guest") && showType == 1 && isShowVerticalBtn) {
            getView();
            ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_icon_guest));
            tvBtnName.setText(context.getResources().getText(R.string.gl_login_guest));
            rlLoginButton.setTag(3);
            showBtnNum++;
        }
        if (loginType.equals("twitter") && showType == 1 && isShowVerticalBtn) {

            getView();
            ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_tw_icon));
            tvBtnName.setText(context.getResources().getText(R.string.gl_login_tw));
            rlLoginButton.setTag(4);
            showBtnNum++;
        }
        if (loginType.equals("facebook") && showType == 1 && isShowVerticalBtn) {
            getView();
            ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_fb_icon));
            tvBtnName.setText(context.getResources().getText(R.string.gl_login_fb));
            rlLoginButton.setTag(2);
            showBtnNum++;
        }
    }
}
