/*
 * Drives the game's login flow under Robolectric against a local AccountServer, from the Login or
 * BindAccount call to the JSON the code hands to Unity. Each test launches MainActivity and runs
 * Game.init. It then opens the provider picker, taps dialog views and builds the LoginActivity the
 * code asked to start. Finally it reads LoginResultCallBack or GHomeBindAccountCallback. The
 * helpers must follow the order in which the app produces screens: pick, then latest or
 * openLoginScreen, then loginResult, because each one waits for the dialog, intent or message the
 * previous step causes. Provider outcomes are steered through static switches such as cancelNext,
 * failNext and failNextSignIn, and the server's recorded paths and parameters back the assertions.
 */
package com.galmera.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.galmera.ghomecore.login.LoginActivity;
import com.galmera.google.api.GHome;
import com.galmera.google.login.GooglePlusLogin;
import com.galmera.google.login.PickMailDialog;
import com.ixrera.blades.MainActivity;
import com.ixrera.blades.R;
import com.linecorp.trident.android.binding.AuthManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import testsupport.Game;
import testsupport.Robo;

/** The login picker, the five providers through LoginActivity, BindAccount and their cancel codes. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Tags the picker puts on its provider rows; pick finds a row with findViewWithTag by these
     * values, and the type-flag test compares row tags with them.
     */
    private static final int GOOGLE = 1, FACEBOOK = 2, GUEST = 3, TWITTER = 4, LINE = 5;

    private AccountServer server;
    /**
     * Kept, not only its activity, so the LINE test can pause and resume the game screen.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * Every LoginActivity controller built by openLoginScreen, so that finished ones can be
     * destroyed after each result and the rest in tearDown.
     */
    private final List<ActivityController<LoginActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Process-wide state an earlier test may have left; the providers start signed out.
        GooglePlusLogin.mQuickEmail = null;
        LoginManager.getInstance().logOut();
        server = AccountServer.start();
        // The game activity is launched pointed at this test's server, so every request it makes
        // is recorded there.
        mainScreen = Game.launch(server);
        main = mainScreen.get();
    }

    @After
    public void tearDown() {
        // Passing false destroys every screen not yet destroyed, finished or not, so no
        // LoginActivity outlives the test.
        closeLoginScreens(false);
        server.stop();
    }

    @Test
    public void guestLogin() throws Exception {
        init();
        pick(GUEST);
        // The guest warning: its right button confirms.
        latest(CustomDialog.class).findViewById(R.id.tv_custom_dialog_right).performClick();
        // Confirming starts a LoginActivity, and no result arrives until it is built, so
        // openLoginScreen must come before loginResult.
        openLoginScreen();
        JSONObject data = loginResult(0).getJSONObject("data");
        assertEquals("guest", data.getString("accountType"));
        assertEquals("true", data.getString("isGuest"));
        // The user id in the login data must equal the value sent to Unity through
        // GetLoginUserIdCallBack.
        assertEquals(data.getString("userid"), Robo.lastUnity("GetLoginUserIdCallBack"));
        assertNotNull(Robo.lastUnity("GetLoginTicketCallBack"));
        assertTrue(server.paths().contains("/nation/account/nationguestlogin"));
    }

    @Test
    public void facebookLogin() throws Exception {
        init();
        pick(FACEBOOK);
        openLoginScreen();
        // Facebook needs no extra tap: once its LoginActivity is built, the login reaches the
        // server with a facebooktoken parameter on nationlogin.
        assertProviderLogin("facebook", "/nation/account/nationlogin", "facebooktoken");
    }

    @Test
    public void googleLogin() throws Exception {
        init();
        pick(GOOGLE);
        // The sign-in screen answers with the stand-in account.
        ShadowActivity screen = shadowOf(openLoginScreen());
        // The LoginActivity starts a sign-in activity for result; feeding that intent back as its
        // own result data with RESULT_OK completes the Google login.
        Intent signIn = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(signIn, Activity.RESULT_OK, signIn);
        assertProviderLogin("google", "/nation/account/nationlogin", "googletoken");
    }

    @Test
    public void twitterLogin() throws Exception {
        init();
        pick(TWITTER);
        openLoginScreen();
        assertProviderLogin("twitter", "/nation/account/twitterlogin", "accesstoken");
        // The Twitter request's thirduserid must be TwitterAuthClient.USER_ID written as a decimal
        // string.
        assertEquals(String.valueOf(TwitterAuthClient.USER_ID),
                server.lastParams("/nation/account/twitterlogin").get("thirduserid"));
    }

    @Test
    public void lineLoginAndItsLaterSignOut() throws Exception {
        init();
        pick(LINE);
        openLoginScreen();
        assertProviderLogin("line", "/nation/account/linelogin", "linetoken");
        assertEquals(AuthManager.getInstance().getUserKey(),
                server.lastParams("/nation/account/linelogin").get("thirduserid"));

        // The LINE session ends outside the game: the next resume tells Unity.
        AuthManager.getInstance().signOut();
        // awaitUnity runs the pause and resume, then waits up to 5000 ms for OnLineBindCancel,
        // whose value must be "-5".
        assertEquals("-5", Robo.awaitUnity(() -> mainScreen.pause().resume(), "OnLineBindCancel", 5000));
    }

    @Test
    public void bindAccountTurnsTheGuestIntoABoundUser() throws Exception {
        init();
        pick(GUEST);
        latest(CustomDialog.class).findViewById(R.id.tv_custom_dialog_right).performClick();
        openLoginScreen();
        // Besides checking code 0, this closes the finished guest login screen before BindAccount
        // starts another one.
        loginResult(0);
        assertTrue(GHome.isGuest);

        main.BindAccount();
        // Tapping the Facebook row of the upgrade dialog starts a second LoginActivity; its
        // outcome is reported through GHomeBindAccountCallback rather than LoginResultCallBack.
        latest(GuestUpgradeDialog.class).findViewById(R.id.facebook_guest_upgrade).performClick();
        openLoginScreen();
        JSONObject bind = unityJson("GHomeBindAccountCallback");
        assertEquals(0, bind.getInt("code"));
        assertEquals("true", bind.getJSONObject("data").getString("isBind"));
        assertTrue(server.paths().contains("/nation/account/nationfacebookbind"));
        // After the bind succeeds, the static guest flag is cleared.
        assertFalse(GHome.isGuest);
    }

    @Test
    public void cancelBackAndInProgressCodes() throws Exception {
        init();
        main.Login();
        // A second Login while the first picker is still open is answered with -10869511; closing
        // that picker with its close button then reports -2.
        main.Login();
        loginResult(-10869511);
        latest(SelectModeDialog.class).findViewById(R.id.iv_close).performClick();
        loginResult(-2);

        pick(GUEST);
        // The guest warning's left button declines, giving -10869501, the same code as leaving the
        // Google screen with back below.
        latest(CustomDialog.class).findViewById(R.id.tv_custom_dialog_left).performClick();
        loginResult(-10869501);

        pick(GOOGLE);
        openLoginScreen().onBackPressed();
        loginResult(-10869501);

        // The providers' own cancel/failure answers.
        LoginManager.cancelNext = true;
        pick(FACEBOOK);
        openLoginScreen();
        loginResult(-2);
        TwitterAuthClient.failNext = true;
        pick(TWITTER);
        openLoginScreen();
        loginResult(-1);
        AuthManager.failNextSignIn = true;
        pick(LINE);
        openLoginScreen();
        loginResult(-1);
        pick(GOOGLE);
        ShadowActivity signIn = shadowOf(openLoginScreen());
        // A cancelled sign-in result with no data gives -10869500, unlike the back press, which
        // gives -10869501.
        signIn.receiveResult(signIn.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        loginResult(-10869500);
    }

    @Test
    public void loginTypeFlagsPickTheProviders() throws Exception {
        // From the right: 1 guest, 2 facebook, 3 google, 6 twitter, 7 line.
        server.clientConfig("0", "1000110");
        init();
        main.Login();
        SelectModeDialog picker = latest(SelectModeDialog.class);
        ViewGroup rows = picker.findViewById(R.id.ll_vertical_login);
        // The three enabled providers appear in the order LINE, Google, Facebook, and with no
        // further rows the More link stays hidden.
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[]{LINE, GOOGLE, FACEBOOK}[i], rows.getChildAt(i).getTag());
        }
        assertEquals(View.GONE, picker.findViewById(R.id.tv_more).getVisibility());
        picker.findViewById(R.id.iv_close).performClick();

        main.BindAccount();
        GuestUpgradeDialog bind = latest(GuestUpgradeDialog.class);
        // The bind dialog follows the same flags: the twitter row is hidden while the other three
        // show.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.line_guest_upgrade).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.google_guest_upgrade).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.facebook_guest_upgrade).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.twitter_guest_upgrade).getVisibility());
        bind.findViewById(R.id.iv_close).performClick();
        // Closing the bind dialog without choosing reports code -3.
        assertEquals(-3, unityJson("GHomeBindAccountCallback").getInt("code"));
    }

    private void init() {
        // Game.init must answer "0" before these tests call Login or BindAccount.
        assertEquals("0", Game.init(main));
    }

    /** Opens the picker through Login() and taps the provider's row, paging with More when it sits there. */
    private void pick(int provider) {
        // Clearing Unity's messages here means the loginResult that follows reads only the answer
        // to this pick, not a callback from an earlier step.
        UnityPlayer.messages.clear();
        // The dialog showing now is remembered so that a picker left over from an earlier pick
        // cannot satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        main.Login();
        assertTrue(Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof SelectModeDialog, 5000));
        Dialog picker = ShadowDialog.getLatestDialog();
        View row = picker.findViewById(R.id.ll_vertical_login).findViewWithTag(provider);
        // A provider not on the first page is looked for on the second page,
        // ll_vertical_login_back, which the More link reveals.
        if (row == null) {
            picker.findViewById(R.id.tv_more).performClick();
            row = picker.findViewById(R.id.ll_vertical_login_back).findViewWithTag(provider);
        }
        row.performClick();
    }

    private <T extends Dialog> T latest(Class<T> type) {
        // Waits up to 5000 ms until the newest dialog is of the wanted type and showing; otherwise
        // the assertion fails before the cast.
        assertTrue(Robo.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Starts the LoginActivity the code asked for, as Android would. */
    private LoginActivity openLoginScreen() {
        ShadowActivity shadow = shadowOf(main);
        // Waits up to 5000 ms for the code to start an activity, since the start may come after
        // background work.
        assertTrue(Robo.idleUntil(() -> shadow.peekNextStartedActivity() != null, 5000));
        // getNextStartedActivity removes the intent from the queue, so the next call waits for a
        // fresh start.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume as a real launch would, and the
        // controller is kept for later teardown.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void pickMailDialogReportsTappedAccount() {
        // An array lets the listener lambda write the position; -1 stays if the listener is never
        // called, which fails the assertion.
        int[] picked = {-1};
        Account[] accounts = {new Account("a@example.org", "com.google"), new Account("b@example.org", "com.google")};
        PickMailDialog dialog = new PickMailDialog(main, accounts, (d, v, position) -> picked[0] = position);
        dialog.show();
        // Row 1 is the second account, so after confirm the reported position must be 1.
        shadowOf((ListView) dialog.findViewById(R.id.youyun_lv_pick_mail)).performItemClick(1);
        dialog.findViewById(R.id.youyun_tv_pick_mail_confirm).performClick();
        assertEquals(1, picked[0]);
    }

    private void assertProviderLogin(String type, String path, String tokenParam) throws Exception {
        JSONObject data = loginResult(0).getJSONObject("data");
        assertEquals(type, data.getString("accountType"));
        assertEquals("false", data.getString("isGuest"));
        // The named request must have carried a non-empty token under the provider's own parameter
        // name.
        assertFalse(server.lastParams(path).get(tokenParam).isEmpty());
    }

    /** Waits for LoginResultCallBack with this code and closes a finished login screen, as Android would. */
    private JSONObject loginResult(int code) throws Exception {
        JSONObject result = unityJson("LoginResultCallBack");
        // The whole JSON is the failure message, so a wrong code shows what was received.
        assertEquals(result.toString(), code, result.getInt("code"));
        // Only screens that called finish are destroyed, as the system would do; unfinished ones
        // wait for tearDown.
        closeLoginScreens(true);
        return result;
    }

    private void closeLoginScreens(boolean finishedOnly) {
        for (ActivityController<LoginActivity> screen : screens) {
            // A screen already destroyed is skipped, so repeated calls never destroy a controller
            // twice.
            if ((screen.get().isFinishing() || !finishedOnly) && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    private JSONObject unityJson(String method) throws Exception {
        // Waits up to 10000 ms for any message to this method, then parses the latest one; the
        // method name labels a failed wait.
        assertTrue(method, Robo.idleUntil(() -> Robo.lastUnity(method) != null, 10000));
        return new JSONObject(Robo.lastUnity(method));
    }
}
