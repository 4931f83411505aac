// Stand-in for LINE Trident's com.linecorp.trident.android.binding.AuthProvider: an identity provider to sign in with.
package com.linecorp.trident.android.binding;

public enum AuthProvider {
    AuthProviderLINE
}
