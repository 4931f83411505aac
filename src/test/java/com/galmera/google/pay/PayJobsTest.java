/*
 * Tests the game's Pay and GetProductConfig calls under Robolectric against a local AccountServer,
 * reading the answers from the messages the code sends to Unity. Each test launches MainActivity
 * with the paid switch of IabHelper off, runs Game.init and, for payments, logs in as a guest
 * first. server.clientConfig changes what the next Game.init receives, so in this file each
 * clientConfig call is followed by a fresh init. The assertions combine the PayResultCallback
 * codes with the request paths and parameters the server recorded, and with IabHelper.owned, which
 * must be empty once a purchase has been consumed.
 */
package com.galmera.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galmera.google.api.GHome;
import com.ixrera.blades.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.AccountServer;
import testsupport.Game;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * A product the store lists; the product config test checks its price, currency and title.
     */
    private static final String GEM = "com.ixrera.blades.gem60";

    private AccountServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = AccountServer.start();
        // Cleared before the launch, so the store answers unpaid unless a test turns the switch
        // on; tearDown clears it again.
        IabHelper.paidForTests = false;
        activity = Game.launch(server).get();
    }

    @After
    public void tearDown() {
        IabHelper.paidForTests = false;
        server.stop();
    }

    @Test
    public void payGuestGateUnpaidInProgressAndPaid() {
        // A guest (client config guestPayStatus "0") gets the notice; its button refuses the payment.
        assertEquals("0", Game.init(activity));
        loginAsGuest();
        // awaitUnity runs Pay, taps the notice's right button and returns the PayResultCallback
        // value.
        assertEquals("-10869509", Robo.awaitUnity(() -> {
            activity.Pay("t1", "1", GEM, "");
            click(ShadowDialog.getLatestDialog(), "tv_custom_dialog_right");
        }, "PayResultCallback", 10000));
        // The refusal comes before any order is prepared on the server.
        assertFalse(server.paths().contains("/pay/payprepare"));

        // Guests may pay once the config allows it. The store stand-in answers unpaid (user cancel, 1);
        // a second Pay while the first runs is refused at once.
        server.clientConfig("1", "1100111");
        assertEquals("0", Game.init(activity));
        List<String> codes = payResults(() -> {
            activity.Pay("t2", "1", GEM, "");
            activity.Pay("t3", "1", GEM, "");
        }, 2);
        // The refusal of the second call arrives first; the first call ends later with 1.
        assertEquals(List.of("-10869505", "1"), codes);
        assertTrue(server.paths().contains("/pay/payprepare"));
        // An unpaid purchase never reaches verification.
        assertFalse(server.paths().contains("/pay/googlePayVerify"));

        // Paid (test switch): the purchase carries the prepared order, is verified, consumed, and reported 0.
        IabHelper.paidForTests = true;
        assertEquals(List.of("0"), payResults(() -> activity.Pay("t4", "1", GEM, ""), 1));
        Map<String, String> verify = server.lastParams("/pay/googlePayVerify");
        String order = verify.get("orderid");
        assertNotNull(order);
        // The purchase data's developerPayload must equal the orderid sent to verification, which
        // ties the store purchase to the prepared order.
        assertTrue(verify.get("inapppurchasedata").contains("\"developerPayload\":\"" + order + "\""));
        assertTrue(IabHelper.owned.isEmpty());

        // A product the store does not list is refused as item unavailable (4), paid switch or not.
        assertEquals(List.of("4"), payResults(() -> activity.Pay("t6", "1", "com.ixrera.blades.nosuch", ""), 1));
        assertTrue(IabHelper.owned.isEmpty());
        // Still one verification in total: the unknown product never got that far.
        assertEquals(1, server.paths().stream().filter("/pay/googlePayVerify"::equals).count());
    }

    @Test
    public void coreAnswer2ReinitializesAndRetriesOnce() {
        server.clientConfig("1", "1100111");
        assertEquals("0", Game.init(activity));
        loginAsGuest();
        // The next payprepare answers code "2"; the code then fetches the client config again and
        // retries payprepare once, which gives two calls to each path, the first getClientConfig
        // coming from init.
        server.failNext("/pay/payprepare", "2", "initialize again");
        // The retry goes through, and the store answers unpaid, giving 1.
        assertEquals(List.of("1"), payResults(() -> activity.Pay("t5", "1", GEM, ""), 1));
        assertEquals(2, server.paths().stream().filter("/fh/basic/getClientConfig"::equals).count());
        assertEquals(2, server.paths().stream().filter("/pay/payprepare"::equals).count());
    }

    @Test
    public void productConfigFoundUnknownAndBeforeInit() throws Exception {
        // Before init, the config answer is an empty string.
        assertEquals("", Robo.awaitUnity(() -> activity.GetProductConfig(GEM), "GetProductConfigCallBack", 10000));

        assertEquals("0", Game.init(activity));
        JSONArray found = new JSONArray(Robo.awaitUnity(() -> activity.GetProductConfig(GEM + ",no.such.id"),
                "GetProductConfigCallBack", 10000));
        // Unknown ids are dropped from the answer, so only the gem comes back.
        assertEquals(1, found.length());
        JSONObject gem = found.getJSONObject(0);
        assertEquals(GEM, gem.getString("productId"));
        assertEquals("inapp", gem.getString("type"));
        assertEquals("$0.99", gem.getString("price"));
        // 990000 micros is the $0.99 price times one million.
        assertEquals(990000, gem.getLong("price_amount_micros"));
        assertEquals("USD", gem.getString("price_currency_code"));
        assertEquals("60 Gems", gem.getString("title"));
        assertTrue(gem.has("description"));

        // When no id is known, the answer is an empty string, not an empty array.
        assertEquals("", Robo.awaitUnity(() -> activity.GetProductConfig("no.such.id,other.id"),
                "GetProductConfigCallBack", 10000));
    }

    private void loginAsGuest() {
        // Game.guestLogin returns the login JSON, which must start with code 0.
        String login = Game.guestLogin(activity);
        assertTrue(login, login.startsWith("{\"code\":0,"));
        assertTrue(GHome.isGuest);
    }

    private void click(Dialog dialog, String idName) {
        // Resolves the view id by its resource name at run time, within the app's own package.
        dialog.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName())).performClick();
    }

    /** Clears Unity's messages, runs the calls and idles until n PayResultCallback messages came; returns them. */
    private static List<String> payResults(Runnable calls, int n) {
        // Clearing here and reading in pays both hold the list's lock, so neither runs while the
        // other is using the list.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        calls.run();
        // The wait's result is not checked: if fewer than n answers come within 10000 ms, the list
        // returned is short and the caller's equality check fails.
        Robo.idleUntil(() -> pays().size() >= n, 10000);
        return pays();
    }

    private static List<String> pays() {
        List<String> codes = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each message is an array holding the method name at index 1 and the value at
                // index 2.
                if (m[1].equals("PayResultCallback")) {
                    codes.add(m[2]);
                }
            }
        }
        return codes;
    }
}
