package com.tellanix.glog;

/**
 * Upload URLs read by UploadManager. The error and ANR URLs are prefixes: the app id from the
 * manifest meta-data is appended.
 */
public class GLogConfig {

    public static String UPLOAD_URL;
    public static String UPLOAD_ERROR_URL_PREFIX;
    public static String UPLOAD_URL_ANR;
}
