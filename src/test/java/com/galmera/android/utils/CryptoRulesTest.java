package com.galmera.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmera.android.utils.json.Converter;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.security.DES;
import com.galmera.ghomecore.login.LoginResponse;

import org.junit.Test;

import java.util.Map;

/** Rules the wire protocol rests on: 3DES with the session key, flat String reply maps, reply objects. */
public class CryptoRulesTest {

    @Test
    public void des3RoundTripWithSessionKey() throws Exception {
        String key = RandomUtil.getRandomKey();
        assertEquals(24, key.length());
        String plain = "deviceid=a%26b&name=\u00e9t\u00e9";
        String cipher = DES.des3Encrypt(plain, key);
        assertTrue(cipher.matches("[A-Za-z0-9+/=]+"));
        assertEquals(plain, DES.des3Decrypt(cipher, key));
    }

    @Test
    public void bindDataToModelFlattensToText() {
        Map map = JsonUtil.bindDataToModel("{\"code\":0,\"message\":\"ok\",\"data\":{\"token\":\"t1\"}}");
        assertEquals("0", map.get("code"));
        assertEquals("t1", JsonUtil.getValue((String) map.get("data"), "token"));
        assertNull(JsonUtil.bindDataToModel("{not json}"));
    }

    @Test
    public void jsonToObjectFillsLoginResponseAndToleratesEmpty() {
        LoginResponse login = new LoginResponse();
        Converter.jsonToObject("{\"userid\":\"u1\",\"autokey\":\"k\",\"guestId\":\"g\",\"isBind\":1}", login);
        assertEquals("u1", login.getUserid());
        assertEquals("g", login.getGuestId());
        assertEquals(1, login.getIsBind());

        LoginResponse empty = new LoginResponse();
        Converter.jsonToObject("", empty);
        assertNull(empty.getUserid());
    }
}
