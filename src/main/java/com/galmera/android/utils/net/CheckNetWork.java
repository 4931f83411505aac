package com.galmera.android.utils.net;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetWork {

    /**
     * Sets the system's HTTP agent as the User-Agent of the connection.
     */
    public static void setAgent(HttpURLConnection conn, URL url) {
        conn.setRequestProperty("User-Agent", System.getProperty("http.agent", "Android"));
    }
}
