package com.galmera.google.pay;

import java.util.List;

/**
 * The purchases the user owns, as returned by an inventory query.
 */
public class Inventory {
	List<Purchase> mPurchases;

	public Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
