// Stand-in for LINE Trident's com.linecorp.trident.android.binding.DebugLevel: how much the SDK logs.
package com.linecorp.trident.android.binding;

public enum DebugLevel {
    DebugLevelDebug
}
