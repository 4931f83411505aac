/*
 * Treats the device as offline when ConnectivityManager reports no active network, or an active
 * network that is not connected.
 */
package com.tellanix.glog.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static boolean isOffline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, so it counts as offline without a
        // further check.
        return networkInfo == null || !networkInfo.isConnected();
    }
}
