// Stand-in for LINE Trident's com.linecorp.trident.android.binding.TridentLanguage: the language of the SDK's screens.
package com.linecorp.trident.android.binding;

public enum TridentLanguage {
    TridentEnglish
}
