// Stand-in for LINE Trident's com.linecorp.trident.android.binding.TridentConfiguration: the
// settings TridentSDK.initialize applies.
package com.linecorp.trident.android.binding;

public class TridentConfiguration {

    final String appId;
    Phase phase = Phase.ReleasePhase;
    DebugLevel debugLevel;
    TridentLanguage language;
    boolean allowInternalStorage;

    public TridentConfiguration(String appId) {
        this.appId = appId;
    }

    public void setApplicationPhase(Phase phase) {
        this.phase = phase;
    }

    public void setDebugLevel(DebugLevel debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setUILanguage(TridentLanguage language) {
        this.language = language;
    }

    public void setAllowAndroidInternalStorage(boolean allow) {
        this.allowInternalStorage = allow;
    }
}
