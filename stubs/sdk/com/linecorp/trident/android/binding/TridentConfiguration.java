// Stand-in for LINE Trident's com.linecorp.trident.android.binding.TridentConfiguration: the
// settings TridentSDK.initialize applies. Only the app id matters to the stand-in; the other
// settings have nothing to act on here.
package com.linecorp.trident.android.binding;

public class TridentConfiguration {

    final String appId;

    public TridentConfiguration(String appId) {
        this.appId = appId;
    }

    public void setApplicationPhase(Phase phase) {
    }

    public void setDebugLevel(DebugLevel debugLevel) {
    }

    public void setUILanguage(TridentLanguage language) {
    }

    public void setAllowAndroidInternalStorage(boolean allow) {
    }
}
