/*
 * Return codes for login and bind results: 0 means success and failures or cancels are negative.
 */
package com.galmera.google.contants;

public class Constants {

    // 登录相关返回码
    public static final int GHOME_LOGIN_SUCCESS = 0;
    public static final int GHOME_LOGIN_FAIL = -1;
    public static final int GHOME_LOGIN_CANCEL = -2;
    public static final int GHOME_BIND_CANCEL = -3;

    public static final int GHOME_LINE_LOGIN = -4;

    public static final int LINE_BIND_CANCEL = -5;

    // 游客升级
    public static final int EXTEND_COMMAND_GUEST_UPGRADE = 1009;

    public static final int GOOGLE_VERIFICATION_FAIL = -10310514;
	public static final int ONESTORE_VERIFICATION_FAIL = -10310520;
}
