/*
 * Creates one shared instance of each login provider when the class loads, in public static fields
 * that any caller can read or replace, plus a global bind flag.
 */
package com.galmera.google.config;

import com.galmera.google.login.FacebookLogin;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.login.GuestLogin;
import com.galmera.google.login.LineLogin;
import com.galmera.google.login.TwitterLogin;

public class LoginConfig {
    public static GooglePlusLogin mLogin = new GooglePlusLogin();
    public static FacebookLogin mLoginFacebook = new FacebookLogin();
    public static GuestLogin mGuestLogin = new GuestLogin();
    public static TwitterLogin mTwitterLogin = new TwitterLogin();
    public static LineLogin mLineLogin = new LineLogin();

    /**
     * Starts false and is shared by every caller.
     */
    public static boolean is_bind = false;
}
