/*
 * Shared string keys and values with no logic: environment entry names, the preference keys that
 * hold saved login state, the login-type words, and configuration and metadata names. Code
 * elsewhere reads and writes by these names, so renaming a value here breaks anything already
 * stored under the old text.
 */
package com.galmera.ghomecore.contants;

public class GlConstants {
	/**
	 * The value equals the constant's name, so data stored under it can also be looked up with the
	 * literal string.
	 */
	public static final String ACTOZ_HAS_LOGIN = "ACTOZ_HAS_LOGIN";
	public static final String ENV_TICKER = "Environment_Ticket";
	public static final String ENV_USERID = "Environment_UserId";
	public static final String ENV_GAMEAREAID = "Environment_GameAreaId";
	public static final String ENV_AUTOKEY = "Environment_Autokey";
	public static final String ENV_USERATTRIBUTE = "Environment_UserAttribute";
	public static final String ENV_USERACTIVATION = "Environment_UserActivation";

	public static final String PREFERENCES_LOGIN_IS_GUEST = "IsGuest";
	public static final String PREFERENCES_LOGIN_USERID = "UserId";
	public static final String PREFERENCES_LOGIN_AUTOKEY = "AutoKey";
	public static final String PREFERENCES_LOGIN_IS_BIND = "IsBind";
	public static final String PREFERENCES_LOGINTYPE = "LoginType";
	/**
	 * These lowercase words are values, not keys, even though they share the PREFERENCES_ prefix
	 * with the keys above.
	 */
	public static final String PREFERENCES_GUEST_VALUE = "guest";
	public static final String PREFERENCES_FACEBOOK_VALUE = "facebook";
	public static final String PREFERENCES_TWITTER_VALUE = "twitter";
	public static final String PREFERENCES_GOOGLE_VALUE = "google";
	public static final String PREFERENCES_LINE_VALUE = "line";

	/**
	 * These two are not final, unlike every other constant here, so code can reassign them at
	 * runtime.
	 */
	public static String CONFIG_APPID = "appId";
	public static String CONFIG_APPVERSION = "appVersion";
	public static final String METADATA_CHANNEL = "GAMEPLUS_CHANNEL";
	public static final String DeviceId = "deviceId";
}
