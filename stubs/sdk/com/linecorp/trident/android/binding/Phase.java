// Stand-in for LINE Trident's com.linecorp.trident.android.binding.Phase: the server environment the SDK talks to.
package com.linecorp.trident.android.binding;

public enum Phase {
    ReleasePhase
}
