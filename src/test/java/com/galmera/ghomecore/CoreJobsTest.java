/*
 * Exercises the core SDK calls that Unity makes on MainActivity (Init, Login, LoginArea, Logout,
 * Pay and the GHome queries) against an AccountServer started for each test. The tests check three
 * things: the paths and parameters the server received, the codes and payloads sent to the Unity
 * callbacks, and the login values saved in SharedPreferences. Many tests first script the server's
 * next reply with failNext or a per-id list, then call the SDK and wait on the main looper for the
 * answer. Each test launches a fresh game against its own server, and the server is stopped
 * afterwards.
 */
package com.galmera.ghomecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.SignHelper;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.login.LoginActivity;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.api.GHome;
import com.ixrera.blades.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import standin.AccountServer;
import testsupport.Game;
import testsupport.Robo;

/** The core SDK calls as Unity makes them on MainActivity, against the account-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Server paths that several tests script with failNext or inspect through paths and
     * lastParams.
     */
    private static final String HANDSHAKE = "/fh/basic/handshake";
    private static final String LOGIN_AREA = "/fh/basic/loginarea";
    private static final String LOGOUT = "/fh/account/logout";
    private static final String CLIENT_CONFIG = "/fh/basic/getClientConfig";

    private AccountServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test gets its own server, and the game is launched against it.
        server = AccountServer.start();
        activity = Game.launch(server).get();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no server is left running into the next one.
        server.stop();
    }

    /**
     * Calls Init with the id 1001, the id the area and product lists are keyed by, and returns the
     * InitResultCallback payload.
     */
    private String callInit() {
        return Robo.awaitUnity(() -> activity.Init("1001"), "InitResultCallback", 10000);
    }

    /** Init, then the handshake it started without waiting for it. */
    private void init() {
        assertEquals("0", Game.init(activity));
    }

    /** A first Login(): the player picks the guest row, confirms, and LoginActivity logs in. */
    private JSONObject guestLogin() throws Exception {
        return new JSONObject(Game.guestLogin(activity));
    }

    /**
     * Reads a value the SDK saved, with "" as the default, so a removed key compares equal to "".
     */
    private String saved(String key) {
        return SharedPreferencesUtil.getSharedPreferencesValue(activity, key, "");
    }

    @Test
    public void initActivatesHandshakesAndReadsClientConfig() {
        // ANDROID_ID is set before Init, so the activation request can be checked to carry it as
        // androidid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        init();
        // Init sends these requests without blocking, so the main looper is idled until all four
        // paths have reached the server.
        assertTrue(Robo.idleUntil(() -> server.paths().containsAll(Arrays.asList("/fh/account/active",
                "/fh/basic/publickey", HANDSHAKE, CLIENT_CONFIG)), 5000));
        assertEquals("a1b2c3", server.lastParams("/fh/account/active").get("androidid"));
        // -99 is a marker the callback overwrites; if it stays, the callback never ran.
        int[] code = {-99};
        Config.mLoginFacade.initial(activity, "partner", "gp", (c, m, d) -> code[0] = c);
        assertEquals(0, code[0]);
    }

    @Test
    public void initAnswersWhenClientConfigIsRefusedOrEmpty() {
        // Makes the next client config request fail with this code and message, which Init hands
        // straight to Unity as its result.
        server.failNext(CLIENT_CONFIG, "-10869599", "config refused");
        assertEquals("-10869599", callInit());
        server.failNext(CLIENT_CONFIG, "0", "success");   // a success reply without data
        assertEquals("0", callInit());
    }

    @Test
    public void successReplyWithoutDataIsAnInvalidResponse() throws Exception {
        init();
        // A success code without data on guest login is reported as -10869561, not as the
        // -10869560 that the network failure tests expect.
        server.failNext("/nation/account/nationguestlogin", "0", "success");
        assertEquals(-10869561, guestLogin().getInt("code"));
    }

    @Test
    public void braceReplyThatIsNotJsonFailsOnTheMainThread() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress for the request
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A 200 reply with the 6-byte body "{oops}", which opens like a JSON object but does
            // not parse.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("{oops}".getBytes());
            exchange.close();
        });
        http.start();
        // A one-element array lets the anonymous callback record which looper ran onFailure.
        Looper[] failedOn = {null};
        GLRequestExecutor.doAsync(new GLPostRequest(activity, "http://127.0.0.1:" + http.getAddress().getPort() + "/x", "", "", new HashMap<>()) {
            @Override
            protected void onFailure(Map<?, ?> map) {
                // myLooper is null on a thread without a looper, so the wait ends only once
                // onFailure has run on a looper thread.
                failedOn[0] = Looper.myLooper();
            }
        });
        boolean failed = Robo.idleUntil(() -> failedOn[0] != null, 5000);
        // The server is stopped before the assertion, so a failure does not leave it running.
        http.stop(0);
        assertTrue(failed);
    }

    @Test
    public void signAndStyleableLookupsAnswerForEmptyInput() {
        // With no parameters, each sign variant comes down to the md5 of the key alone.
        assertEquals(SignHelper.md5("key"), SignHelper.sign3("key", new HashMap<>()));
        assertEquals(SignHelper.md5("key"), SignHelper.sign2("key", new HashMap<>()));
        assertEquals(SignHelper.md5("key"), SignHelper.sign("key", new HashMap<>()));
        // An object whose public sign field does not match must fail checkSign.
        assertFalse(SignHelper.checkSign("key", new Object() {
            public final String sign = "0123";
        }));
        // An unknown styleable name yields 0 from both resource finders.
        assertEquals(0, com.galmera.ghomecore.util.ResourceFinder.getStyleable(activity, "no_such_styleable"));
        assertEquals(0, com.galmera.google.utils.ResourceFinder.getStyleable(activity, "no_such_styleable"));
    }

    @Test
    public void callsBeforeInitAnswerNotInitialized() {
        // Game.launch leaves the SDK as a fresh process has it: no Init has filled its messages.
        assertEquals("-10869540", Robo.awaitUnity(() -> activity.Pay("ord-0", "1", "com.ixrera.blades.gem60", "ext-0"),
                "PayResultCallback", 10000));
        assertEquals("-10869540", Robo.awaitUnity(activity::Logout, "LogoutResultCallback", 10000));
        // Both GHome queries, made before any Init, answer with the same code as Pay and Logout.
        assertArrayEquals(new int[]{-10869540, -10869540}, queryAreasAndProducts(new String[2]));
    }

    @Test
    public void areaAndProductListsAreTheAppsOwn() {
        // list scripts a path's reply per id; the 2002 entry must never reach a game initialised
        // with 1001.
        server.list("/fh/basic/getarealist", "1001", "[{\"areaId\":\"1\",\"name\":\"Asia\"}]");
        server.list("/fh/basic/getProductList", "1001", "[\"com.ixrera.blades.gem60\"]");
        server.list("/fh/basic/getarealist", "2002", "[{\"areaId\":\"9\",\"name\":\"Other game\"}]");
        init();
        String[] data = new String[2];
        // Both queries succeed, and each passes the 1001 list on unchanged as its data string.
        assertArrayEquals(new int[]{0, 0}, queryAreasAndProducts(data));
        assertEquals("[{\"areaId\":\"1\",\"name\":\"Asia\"}]", data[0]);
        assertEquals("[\"com.ixrera.blades.gem60\"]", data[1]);
    }

    /** GHome.queryAreaInfo and queryProductInfo as a game calls them; their codes, and their data into data. */
    private int[] queryAreasAndProducts(String[] data) {
        // 1 means no answer yet; if the wait runs out, a 1 stays in place, and the caller's
        // assertion shows which query did not answer.
        int[] codes = {1, 1};
        GHome.getInstance().queryAreaInfo(activity, (c, m, d) -> {
            data[0] = d.get("data");
            codes[0] = c;
        });
        GHome.getInstance().queryProductInfo(activity, (c, m, d) -> {
            data[1] = d.get("data");
            codes[1] = c;
        });
        Robo.idleUntil(() -> codes[0] != 1 && codes[1] != 1, 10000);
        return codes;
    }

    @Test
    public void initWithoutServerIsNetworkError() {
        // With the server down, Init answers -10869560, the same code the handshake failure test
        // expects from login.
        server.stop();
        assertEquals("-10869560", callInit());
    }

    @Test
    public void handshakeFailureIsReportedAsNetworkError() throws Exception {
        // Init is not delayed by this failure; the client handles it in the background.
        server.failNext(HANDSHAKE, "-10869543", "handshake failed");
        assertEquals("0", callInit());   // Init does not wait for its handshake
        // the failed handshake has been handled once the client dropped the key it sent
        assertTrue(Robo.idleUntil(() -> server.lastParams(HANDSHAKE) != null
                && !server.lastParams(HANDSHAKE).get("randkey").equals(HttpConfig.RANDOM_KEY), 5000));
        // Fails the next handshake as well, the one made during guest login, so the login reports
        // the network error code.
        server.failNext(HANDSHAKE, "-10869543", "handshake failed");
        assertEquals(-10869560, guestLogin().getInt("code"));
    }

    @Test
    public void tokenErrorResetsKeyAndAutoLoginFallsBackToPicker() throws Exception {
        init();
        guestLogin();
        // Keeps the current key, so the test can show that handling the token error replaced it.
        String key = HttpConfig.RANDOM_KEY;
        server.expireTokens();
        activity.Login();
        // An emptied TOKEN shows the token error was handled; the new key and the picker follow
        // from the same handling.
        assertTrue(Robo.idleUntil(() -> HttpConfig.TOKEN.isEmpty(), 5000));
        assertNotEquals(key, HttpConfig.RANDOM_KEY);
        // With the saved login refused, Login falls back to the SelectModeDialog picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectModeDialog);
    }

    @Test
    public void loginAreaSendsSavedUserAndArea() throws Exception {
        init();
        activity.LoginArea("7");   // no saved login: nothing is sent
        String userId = guestLogin().getJSONObject("data").getString("userid");
        activity.LoginArea("8");
        assertTrue(Robo.idleUntil(() -> server.lastParams(LOGIN_AREA) != null, 5000));
        assertEquals(userId, server.lastParams(LOGIN_AREA).get("userid"));
        assertEquals("8", server.lastParams(LOGIN_AREA).get("area"));
        // Only one loginarea request was sent, so the call made before any login sent nothing.
        assertEquals(1, server.paths().stream().filter(LOGIN_AREA::equals).count());
    }

    @Test
    public void failedLogoutKeepsSavedLoginAndLogoutClearsIt() throws Exception {
        init();
        String userId = guestLogin().getJSONObject("data").getString("userid");
        // Only the first logout fails; it must leave the saved UserId in place.
        server.failNext(LOGOUT, "-10869502", "autokey not valid");
        assertEquals("-10869502", Robo.awaitUnity(activity::Logout, "LogoutResultCallback", 10000));
        assertEquals(userId, saved("UserId"));
        // The second logout gets a normal reply, sends the saved user id and clears both UserId
        // and AutoKey.
        assertEquals("0", Robo.awaitUnity(activity::Logout, "LogoutResultCallback", 10000));
        assertEquals(userId, server.lastParams(LOGOUT).get("user_id"));
        assertEquals("", saved("UserId"));
        assertEquals("", saved("AutoKey"));
    }

    @Test
    public void secondLoginReplaysSavedLoginWithoutPicker() throws Exception {
        init();
        guestLogin();
        String userId = saved("UserId");
        String autokey = saved("AutoKey");
        // After a guest login, Login replays the saved UserId and AutoKey through loginauto, and
        // no picker is shown.
        JSONObject result = new JSONObject(Robo.awaitUnity(activity::Login, "LoginResultCallBack", 10000));
        assertEquals(0, result.getInt("code"));
        assertEquals(userId, result.getJSONObject("data").getString("userid"));
        Map<String, String> sent = server.lastParams("/fh/account/loginauto");
        assertEquals(userId, sent.get("user_id"));
        assertEquals(autokey, sent.get("autokey"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectModeDialog);
    }

    @Test
    public void shareOpensChooserAndReportsSuccess() {
        init();
        int[] code = {-99};
        // Share must report code 0 and open a chooser that wraps an ACTION_SEND intent.
        GHome.getInstance().shareContent(activity, "Come and play", "https://example.org/game", (c, m, d) -> code[0] = c);
        // Idling the main looper runs the share work posted there before the callback code and
        // started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, code[0]);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
