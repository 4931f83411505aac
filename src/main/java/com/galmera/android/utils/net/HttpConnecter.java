/*
 * Performs a blocking HTTP POST over HttpURLConnection and returns the response body as one
 * string. post sets the timeouts and applies the agent from CheckNetWork, the caller's headers via
 * setHeader and an optional X-Signature header. It then writes the body and reads the reply only
 * for status 200–399, returning null for any other status. The body's lines are joined without
 * separators, so line breaks in the reply are dropped.
 */
package com.galmera.android.utils.net;

import android.text.TextUtils;

import com.galmera.android.utils.EnvUtil;
import com.galmera.android.utils.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpConnecter {
    private static final String TAG = "HttpConnecter";

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    public static final int httpTimeout = 10000;

    public static String post(String actionUrl, String postString,
                              String signStr,
                              Map<String, String> headerMap)
            throws Exception {
        URL url = new URL(actionUrl);
        HttpURLConnection actionLink = (HttpURLConnection) url.openConnection();
        actionLink.setConnectTimeout(httpTimeout);
        actionLink.setReadTimeout(httpTimeout);

        actionLink.setDoInput(true);
        actionLink.setDoOutput(true);
        actionLink.setUseCaches(false);
        actionLink.setRequestMethod("POST");
        actionLink.setRequestProperty("Charsert", "UTF-8");
        try {
            // A failure while setting the agent is printed and ignored so the request still goes
            // out.
            CheckNetWork.setAgent(actionLink, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setHeader(actionLink, headerMap);
        // The signature header is skipped when signStr is null or empty.
        if (!TextUtils.isEmpty(signStr)) {
            actionLink.setRequestProperty("X-Signature", signStr);
        }

        BufferedOutputStream out = new BufferedOutputStream(
                actionLink.getOutputStream());

        Log.debug(TAG, "actionUrl:" +actionUrl);
        Log.debug(TAG, "HTTP signStr " + signStr);
        // The body is encoded with the default charset, decoded as UTF-8 and encoded again with
        // the default charset; with a UTF-8 default the bytes come out unchanged.
        byte[] bs = postString.getBytes();
        String postBody = new String(bs, "UTF-8");
        Log.debug(TAG, "HTTP postStr:" + postBody);
        out.write(postBody.getBytes());
        out.flush();
        out.close();

        // The body is written and closed first; getResponseCode then waits for the server's reply.
        int respondCode = actionLink.getResponseCode();
        Log.debug(TAG, "HTTP responseCode:" +respondCode);
        InputStream in = null;
        try {
            // For example, 200 or 301 is read as a body, while 400 or 500 returns null without
            // reading the error stream.
            if (400 > respondCode && respondCode >= 200) {
                in = actionLink.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }
                Log.debug(TAG, "Response string:" +strBuilder.toString());
                return strBuilder.toString();
            } else {
                return null;
            }
        } finally {
            // Runs on both return paths and when reading throws, closing the stream the reader
            // wraps.
            if (in != null) {
                in.close();
            }
        }
    }


    /**
     * 设置http属性
     */
    private static void setHeader(HttpURLConnection actionLink, Map<String, String> mapHeader) {
        EnvUtil.getApplicationContext();
        // setRequestProperty replaces earlier values for a key, so a map entry can override
        // "Charsert", and a non-empty signStr later overrides any X-Signature entry.
        for (Map.Entry<String, String> entry : mapHeader.entrySet()) {
            actionLink.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // The request properties are read only for debug logging.
        Map<String, List<String>> reqHead = actionLink.getRequestProperties();
        if (reqHead != null) {
            Log.debug(TAG, reqHead.toString());
        }
    }

}
