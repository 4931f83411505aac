/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.Purchase. The code only
 * names it as the element type of PurchasesUpdatedListener's list, and this stand-in makes no purchases.
 */
package com.android.billingclient.api;

public class Purchase {
}
