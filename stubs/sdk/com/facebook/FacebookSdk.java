// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: SDK-wide settings.
package com.facebook;

public final class FacebookSdk {

    private static boolean autoLogAppEvents = true;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
    }

    /** The stand-in needs no setup, so it is ready as soon as the app runs. */
    public static boolean isInitialized() {
        return true;
    }
}
