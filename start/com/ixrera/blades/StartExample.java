package com.ixrera.blades;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountServer;
import testsupport.Game;
import testsupport.Robo;

/**
 * The start: launches the game's activity under Robolectric (the host here), with the account-server
 * stand-in on 127.0.0.1, and plays Unity's part in one short session. Every UnitySendMessage the
 * Java layer sends back is printed by the Unity stand-in as it arrives.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void play() {
        AccountServer server = AccountServer.start();
        server.clientConfig("1", "1100111");   // guests may pay; LINE, Twitter, Google, Facebook, guest
        // launches MainActivity, then sets Domain.HOST (a public static setting) to the server after onCreate
        MainActivity activity = Game.launch(server).get();
        try {
            step("Init(\"1001\")", () -> activity.Init("1001"), "InitResultCallback");
            System.out.println("> Login() -> picker: Guest -> Confirm");
            Game.guestLogin(activity);
            System.out.println("> LoginArea(\"1\")");
            activity.LoginArea("1");
            Robo.idleUntil(() -> server.lastParams("/fh/basic/loginarea") != null, 10000);
            System.out.println("  server got loginarea " + server.lastParams("/fh/basic/loginarea"));
            step("Pay(\"order-1\", \"1\", \"com.ixrera.blades.gem60\", \"extend\")  (the store stand-in answers unpaid)",
                    () -> activity.Pay("order-1", "1", "com.ixrera.blades.gem60", "extend"), "PayResultCallback");
            step("GetProductConfig(\"com.ixrera.blades.gem60,com.ixrera.blades.gem330\")",
                    () -> activity.GetProductConfig("com.ixrera.blades.gem60,com.ixrera.blades.gem330"),
                    "GetProductConfigCallBack");
            step("Logout()", activity::Logout, "LogoutResultCallback");
        } finally {
            server.stop();
        }
    }

    private static void step(String call, Runnable run, String awaited) {
        System.out.println("> " + call);
        Robo.awaitUnity(run, awaited, 15000);
    }
}
