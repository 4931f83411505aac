/*
 * Builds and checks MD5 signatures over key=value pairs joined with '&' and followed by a secret.
 * sign, sign2 and sign3 all order parameters through sortParamsMap and hash with md5. They differ
 * in whether empty values are skipped, whether the last '&' is kept and whether the text is
 * lowercased. checkSign flattens an object with Converter.objectToMap, rebuilds the signature with
 * sign from its simple fields and compares it with the object's own "sign" field.
 */
package com.galmera.android.utils.security;

import android.text.TextUtils;

import com.galmera.android.utils.json.Converter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignHelper {
    private static final String TAG = "SignHelper";
    private static final String ALGORITHM__MD5 = "MD5";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String[] SIGN_IGNORE_LIST = { "failReason", "sign" };

    private SignHelper() {
    }

    /**
     * Returns false unless the object has a String "sign" field. "failReason", "sign", null values
     * and values outside java.lang are left out, so {a=1, b="x", sign=...} is checked against
     * md5("a=1&b=x&"+appSecret).
     */
    public static boolean checkSign(String appSecret, Object pojo) {
        Set<String> ignoreList = new HashSet<String>(
                Arrays.asList(SIGN_IGNORE_LIST));
        Map<String, Object> map = new TreeMap<String, Object>();
        Converter.objectToMap(pojo, map);
        Object objSign = map.get("sign");
        if (objSign != null && objSign.getClass() == String.class) {
            Map<String, String> checkMap = new TreeMap<String, String>();
            Set<Map.Entry<String, Object>> set = map.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!ignoreList.contains(key) && (value != null)
                        && isAtomObject(value.getClass())) {
                    checkMap.put(key, value.toString());
                }
            }
            String respondSign = sign(appSecret, checkMap);

            Charset charset = Charset.forName(DEFAULT_CHARSET);
            // MessageDigest.isEqual compares the whole arrays without stopping at the first
            // difference; since md5 emits lowercase hex, an uppercase sign never matches.
            return MessageDigest.isEqual(respondSign.getBytes(charset),
                    ((String) objSign).getBytes(charset));
        }
        return false;
    }

    /*
     * 对指定的参数信息按照首字母由小到大做排序后，用md5加密，生成签名
     */
    public static String sign(String appSecret, Map<String, String> paramsMap) {
        // Null or empty values are skipped and each kept pair ends with '&': {b=2, a=1, c=""} with
        // secret s hashes "a=1&b=2&s".
        TreeMap<String, String> newTreeMap = sortParamsMap(paramsMap);
        Set<Map.Entry<String, String>> set = newTreeMap.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                sb.append(key).append("=").append(entry.getValue()).append("&");
            }
        }
        // With no non-empty values the hashed text is the secret alone.
        sb.append(appSecret);
        return md5(sb.toString());
    }

    /**
     * Unlike sign, empty and null values are kept (null prints as "null") and the last '&' is
     * dropped. The whole text is lowercased, so {A=X} with secret K hashes "a=xk".
     */
    public static String sign2(String appSecret, Map<String, String> paramsMap) {

        TreeMap<String, String> newTreeMap = sortParamsMap(paramsMap);
        Set<Map.Entry<String, String>> set = newTreeMap.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key)
              .append("=")
              .append(value)
              .append("&");
        }
        String str = sb.toString();
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        String md5String = str + appSecret;
        md5String = md5String.toLowerCase();
        byte[] bs = md5String.getBytes();
        String signText;
        try {
            // md5 encodes as UTF-8 itself; if this decode throws, the method returns null.
            signText = new String(bs, DEFAULT_CHARSET);
            return md5(signText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same text as sign2 without lowercasing: {a=1, b=2} with secret s hashes "a=1&b=2s".
     */
    public static String sign3(String appSecret, Map<String, String> paramsMap) {

        TreeMap<String, String> newTreeMap = sortParamsMap(paramsMap);
        Set<Map.Entry<String, String>> set = newTreeMap.entrySet();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : set) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb
                    .append(key)
                    .append("=")
                    .append(value)
                    .append("&");
        }
        String str = sb.toString();
        // The length check keeps an empty map from cutting anything; only the secret is then
        // hashed.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        String md5String = str + appSecret;
        return md5(md5String);
    }


    private static TreeMap<String, String> sortParamsMap(
            Map<String, String> paramsMap) {
        // Null or empty input gives a new empty TreeMap. A TreeMap argument is returned as is, so
        // its own comparator sets the order. Any other map is copied into a natural-order TreeMap.
        if (paramsMap == null || paramsMap.size() == 0) {
            return new TreeMap<String, String>();
        }

        if (paramsMap instanceof TreeMap) {
            return (TreeMap<String, String>) paramsMap;
        }
        // sort parameters
        TreeMap<String, String> newTreeMap = new TreeMap<String, String>();
        newTreeMap.putAll(paramsMap);
        return newTreeMap;
    }

    /**
     * Returns null for null input or if MD5 or UTF-8 is unavailable; otherwise 32 lowercase hex
     * characters.
     */
    public final static String md5(String s) {
        if (s == null)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes(DEFAULT_CHARSET));
            byte[] bs = messageDigest.digest();
            StringBuilder sb = new StringBuilder(40);
            for (int i = 0, len2 = bs.length; i < len2; i++) {
                // Masking with 0xff keeps negative bytes from sign-extending, and a single digit
                // gets a leading zero, so byte 0x0a becomes "0a".
                String hexString = Integer.toHexString(0xff & bs[i]);
                if (hexString.length() < 2) {
                    sb.append(0);
                }
                sb.append(hexString);

            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True for primitive classes and classes in String's package (java.lang), so a boxed Integer 5
     * is signed as "5" while a List is left out.
     */
    private static boolean isAtomObject(Class<?> objClass) {
        if (objClass.isPrimitive()) {
            return true;
        }
        Package objPackage = objClass.getPackage();
        // A class without a package counts as not simple.
        if (objPackage == null) {
            return false;
        }

        return objPackage.equals(String.class.getPackage());
    }

}
