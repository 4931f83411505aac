/*
 * Stand-in for Google Play Billing Library 1.x com.android.billingclient.api.BillingClient (the
 * store connection cannot be had here). The connection always sets up; product details come from
 * the product list shipped next to this file (products.json, read from the class path): the ids
 * it lists are found, unknown ids are left out. This stand-in makes no purchases.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            // No purchase is made through this stand-in, so the listener is never called.
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                try {
                    JSONArray products = products();
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject p = products.getJSONObject(i);
                        if (p.getString("type").equals(params.getSkuType()) && params.getSkusList().contains(p.getString("productId"))) {
                            found.add(new SkuDetails(p.toString()));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException("cannot read products.json", e);
                }
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /** The store's product list; it is shipped with the build, so failing to read it is a build fault, not a store answer. */
    public static JSONArray products() {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
            if (in == null) {
                throw new IOException("products.json is not on the class path (stubs/sdk must be a resource root)");
            }
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read products.json", e);
        }
    }
}
