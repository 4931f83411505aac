package com.tellanix;

/**
 * Ids and upload URLs set by TellaNix.init / setReportUrl.
 */
public class TellaNixConfig {

    public static String GAPP_ID;
    public static String RAPP_ID;
    public static String UPLOAD_URL;
    public static String UPLOAD_ERROR_URL_PREFIX;
    public static String UPLOAD_URL_ANR;
}
