// Stand-in for the Facebook SDK's com.facebook.login.LoginBehavior (facebook-login): how the
// login screen is shown.
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
