// Stand-in for LINE Trident's com.linecorp.trident.android.TridentNative: loads the SDK's native
// libraries. The stand-in is plain Java, so there is nothing to load.
package com.linecorp.trident.android;

public final class TridentNative {

    public static boolean loadNativeModules() {
        return true;
    }
}
