package com.tellanix.glog;

import com.tellanix.TellaNixConfig;

/**
 * TellaNixConfig under the name UploadManager reads. The error and ANR URLs are prefixes: the app
 * id from the manifest meta-data is appended.
 */
public class GLogConfig extends TellaNixConfig {
}
