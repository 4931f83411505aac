/*
 * Stand-in for the in-app billing helper (IabHelper) that GooglePlayPayImpl drives, together with
 * the Google Play store connection behind it, which cannot be had here.
 * Setup always succeeds. The store's owned purchases are kept in memory (they outlive a helper, as
 * the store's do). A product missing from the store's list (the BillingClient stand-in's products.json)
 * is refused as item unavailable, paid or not. Otherwise a purchase flow answers UNPAID: the user
 * leaves the store screen without paying, so the result is a user-cancel failure and nothing is owned. Only test code may set paidForTests:
 * then the store builds and signs a purchase for the product (developerPayload = extraData), owns
 * it, and returns it. As with the real store screen, the outcome reaches the activity's
 * onActivityResult, and the listener hears it only through handleActivityResult.
 * consumeAsync removes an owned purchase.
 */
package com.galmera.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class IabHelper {

	/** Set by test code only: purchase flows are paid. */
	public static boolean paidForTests;

	// Play billing response codes used here.
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_ITEM_UNAVAILABLE = 4;
	static final int RESPONSE_ERROR = 6;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/** The store's owned purchases: purchase JSON → signature. */
	static final Map<String, String> owned = new LinkedHashMap<String, String>();
	/** The store's signing key, made once. */
	static KeyPair storeKey;

	final Handler mMainHandler = new Handler(Looper.getMainLooper());
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** Declared by the async calls as the callers expect; this stand-in does not track operations in progress and never throws it. */
	public static class IabAsyncInProgressException extends Exception {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		mMainHandler.post(new Runnable() {
			public void run() {
				List<Purchase> purchases = new ArrayList<Purchase>();
				try {
					synchronized (owned) {
						for (Map.Entry<String, String> e : owned.entrySet()) {
							purchases.add(new Purchase("inapp", e.getKey(), e.getValue()));
						}
					}
				} catch (JSONException e) {
					listener.onQueryInventoryFinished(new IabResult(RESPONSE_ERROR, "Bad purchase data: " + e.getMessage()), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory(purchases));
			}
		});
	}

	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		final Intent data = new Intent();
		final int resultCode;
		if (!listed(sku)) {
			data.putExtra("RESPONSE_CODE", RESPONSE_ITEM_UNAVAILABLE);
			resultCode = Activity.RESULT_OK;
		} else if (paidForTests) {
			Random r = new Random();
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", r.nextInt(10000), r.nextInt(10000), r.nextInt(10000), r.nextInt(100000)));
			p.put("packageName", act.getPackageName());
			p.put("productId", sku);
			p.put("purchaseTime", System.currentTimeMillis());
			p.put("purchaseState", 0);
			p.put("developerPayload", extraData);
			p.put("purchaseToken", UUID.randomUUID().toString());
			String json = new JSONObject(p).toString();
			String signature = sign(json);
			synchronized (owned) {
				owned.put(json, signature);
			}
			data.putExtra("RESPONSE_CODE", RESPONSE_OK);
			data.putExtra("INAPP_PURCHASE_DATA", json);
			data.putExtra("INAPP_DATA_SIGNATURE", signature);
			resultCode = Activity.RESULT_OK;
		} else {
			data.putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED);
			resultCode = Activity.RESULT_CANCELED;
		}
		// The store screen closes later and hands its result to the activity.
		mMainHandler.post(new Runnable() {
			public void run() {
				act.onActivityResult(requestCode, resultCode, data, null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_ERROR);
		if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, response == RESPONSE_USER_CANCELED
					? "User canceled." : "Purchase failed."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Bad purchase data: " + e.getMessage()), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		final boolean removed;
		synchronized (owned) {
			removed = owned.remove(purchase.getOriginalJson()) != null;
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, removed
						? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	public void dispose() throws IabAsyncInProgressException {
		mPurchaseListener = null;
	}

	/** Whether the store lists the product. */
	static boolean listed(String sku) {
		JSONArray products = BillingClient.products();
		for (int i = 0; i < products.length(); i++) {
			if (sku.equals(products.optJSONObject(i).optString("productId"))) {
				return true;
			}
		}
		return false;
	}

	static synchronized String sign(String json) {
		try {
			if (storeKey == null) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				storeKey = g.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(storeKey.getPrivate());
			s.update(json.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
