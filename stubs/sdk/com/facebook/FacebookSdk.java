// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: SDK-wide settings.
package com.facebook;

public final class FacebookSdk {

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        // The stand-in logs no app events, so there is nothing to switch.
    }

    /** The stand-in needs no setup, so it is ready as soon as the app runs. */
    public static boolean isInitialized() {
        return true;
    }
}
