/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.BillingClientStateListener.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
