/*
 * Encrypts short text for the server under an RSA public key given as Base64 text, and returns the
 * cipher text as Base64.
 */
package com.galmera.android.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA {

    /**
     * Encrypts plainText (UTF-8) with RSA/ECB/PKCS1Padding under publicKey, the standard Base64 of
     * an X.509 DER public key. Returns standard Base64.
     */
    public static String encrypt(String publicKey, String plainText) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException,
            BadPaddingException {
        // publicKey must be standard Base64, not the URL-safe alphabet, and must decode to an
        // X.509 SubjectPublicKeyInfo. Otherwise decoding or generatePublic throws.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key takes at most 256 - 11 = 245 bytes
        // of UTF-8 text. Longer input fails in doFinal with IllegalBlockSizeException. The padding
        // is random, so output differs on each call.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
    }
}
