/*
 * Holds the server base addresses and the relative request paths that the client joins into full
 * URLs, as Init does with HOST plus DOMAIN_PUBLICKEY. HOST is the only field that can change.
 * Every request string built after it is reassigned goes to the new host, while strings already
 * built keep the old one. GLOG_LOG_URL is already a complete address and is never joined with
 * HOST.
 */
package com.galmera.ghomecore.contants;

/**
 * 域名设置
 */
public class Domain {

	public static final String SERVER_HOST_TEST = "https://203.0.113.18";
	public static final String SERVER_HOST_PRODUCT_XJP = "https://abroad.example";
	public static final String SERVER_HOST_PRODUCT_HK = "https://nation.example";
	public static final String SERVER_HOST_PRODUCT_TW = "https://abroadtw.example";
	public static final String GLOG_LOG_URL = "https://report.example/report/ge/app";


	/**
	 * Not final, so callers can switch hosts at runtime. It starts on the first production host,
	 * and no code shown here reassigns it.
	 */
	public static String HOST = SERVER_HOST_PRODUCT_XJP;

	
	/**
	 * Each path begins with a slash because the hosts have no trailing slash, so HOST +
	 * DOMAIN_PUBLICKEY gives exactly one separator.
	 */
	public static final String DOMAIN_PUBLICKEY 		                    = "/fh/basic/publickey";
	public static final String DOMAIN_SHAKEHAND 			                = "/fh/basic/handshake";
	public static final String DOMAIN_AUTO_LOGIN		                    = "/fh/account/loginauto";
	public static final String DOMAIN_LOGIN_AREA		                    = "/fh/basic/loginarea";
	public static final String DOMAIN_LOGIN  							    = "/nation/account/nationlogin";
	public static final String DOMAIN_LOGIN_GUEST 						    = "/nation/account/nationguestlogin";
	public static final String DOMAIN_LOGOUT 							    = "/fh/account/logout";
	public static final String DOMAIN_QUERY_PRODUCTINFO                     = "/fh/basic/getProductList";
	public static final String DOMAIN_QUERY_AREAINFO                        = "/fh/basic/getarealist";
	public static final String DOMAIN_GETCLIENTCONFIG                       = "/fh/basic/getClientConfig";
	public static final String DOMAIN_PAY_PREPARE                           = "/pay/payprepare";
	public static final String DOMAIN_FACEBOOK_BIND   					    = "/nation/account/nationfacebookbind";
	public static final String DOMAIN_TWITTER_LOGIN 					    = "/nation/account/twitterlogin";
	public static final String DOMAIN_TWITTER_BIND   					    = "/nation/account/twitterBind";
	public static final String DOMAIN_GOOGLE_BIND   					    = "/nation/account/nationgooglebind";
	public static final String DOMAIN_LINE_BIND   					        = "/nation/account/lineBind";
	public static final String DOMAIN_LINE_LOGIN   					        = "/nation/account/linelogin";

}
