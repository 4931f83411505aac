package com.galmera.android.utils.net;

/**
 * Session state of the secure requests: the 3DES/signing key sent in the handshake and the token
 * the server answered. Empty means no handshake yet.
 */
public class HttpConfig {
    public static String RANDOM_KEY = "";
    public static String TOKEN = "";
}
