package testsupport;

import static org.robolectric.Shadows.shadowOf;

import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.login.LoginActivity;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.api.GHome;
import com.galmera.android.utils.net.HttpConfig;
import com.ixrera.blades.MainActivity;
import com.ixrera.blades.R;
import com.tellanix.glog.GLogConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;

/** The game's side of a session: MainActivity against the account-server stand-in, driven as Unity and a player do. */
public final class Game {
    private Game() {
    }

    /**
     * Resets the SDK's process-wide state, points analytics uploads at the server, launches MainActivity
     * and then points Domain.HOST at the server (onCreate sets the production host).
     */
    public static ActivityController<MainActivity> launch(AccountServer server) {
        Config.initStat = Config.NO_INIT;
        ErrorCode.MAP_ERROR_CODE = null;
        GHome.isGuest = false;
        Init.resetSecureKey();
        Login.mProcessLogin = false;
        GLogConfig.UPLOAD_URL = server.url() + "/glog/app";
        GLogConfig.UPLOAD_ERROR_URL_PREFIX = server.url() + "/glog/error/";
        GLogConfig.UPLOAD_URL_ANR = server.url() + "/glog/anr/";
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Domain.HOST = server.url();
        return screen;
    }

    /** Init("1001") as Unity calls it; returns InitResultCallback's code once the handshake it started is done. */
    public static String init(MainActivity activity) {
        String code = Robo.awaitUnity(() -> activity.Init("1001"), "InitResultCallback", 10000);
        Robo.idleUntil(() -> !HttpConfig.TOKEN.isEmpty(), 5000);
        return code;
    }

    /** Login() answered by a player: guest row, confirm, then LoginActivity as Android starts it; returns LoginResultCallBack. */
    public static String guestLogin(MainActivity activity) {
        return Robo.awaitUnity(() -> {
            activity.Login();
            Robo.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectModeDialog, 10000);
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_vertical_login).findViewWithTag(3).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_right).performClick();
            Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        }, "LoginResultCallBack", 10000);
    }
}
