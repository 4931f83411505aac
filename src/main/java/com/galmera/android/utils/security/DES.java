package com.galmera.android.utils.security;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede/ECB/PKCS5Padding) with the first 24 bytes of the UTF-8 key; cipher text is standard
 * Base64 so it can travel as an HTTP body or a JSON string.
 */
public class DES {
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String des3Encrypt(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
    }

    public static String des3Decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), "UTF-8");
    }

    private static SecretKeySpec secretKey(String key) throws UnsupportedEncodingException {
        return new SecretKeySpec(key.getBytes("UTF-8"), 0, 24, "DESede");
    }
}
