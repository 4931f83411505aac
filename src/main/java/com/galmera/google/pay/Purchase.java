/*
 * Parses one purchase's JSON in the constructor into fields. The getters only return what the
 * constructor stored.
 */
package com.galmera.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, parsed from the store's purchase JSON. The original JSON and its signature
 * are kept unchanged, since those two are what the server verifies.
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	/**
	 * Throws JSONException only when jsonPurchaseInfo is not a JSON object. Each missing member
	 * then falls back to the opt* default: "" for strings and 0 for purchaseTime and
	 * purchaseState.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		// The store JSON calls the product "productId"; here it is kept as the sku.
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		// Prints the item type and the raw JSON only, not the parsed fields or the signature.
		return "Purchase(type:" + mItemType + "):" + mOriginalJson;
	}
}
