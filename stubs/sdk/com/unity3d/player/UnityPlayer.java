/*
 * Stand-in for Unity's player bridge (the Unity engine cannot run here).
 * currentActivity is the activity Unity runs in; UnitySendMessage records and prints each message
 * the Java layer sends to the game, so a run or a test can read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, arg}, in order. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, arg});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + arg + ")");
    }
}
