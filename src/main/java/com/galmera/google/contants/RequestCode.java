/*
 * Distinct request codes so activity results can be told apart.
 */
package com.galmera.google.contants;

public class RequestCode {

    public static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	
    public static final int REQUEST_CODE_PLAY_PAY = 10001;
}
