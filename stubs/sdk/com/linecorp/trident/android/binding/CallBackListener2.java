// Stand-in for LINE Trident's com.linecorp.trident.android.binding.CallBackListener2: a two-value
// completion callback (outcome, error).
package com.linecorp.trident.android.binding;

public interface CallBackListener2<A, B> {

    void onCallback(A result, B error);
}
