package com.galmera.google.pay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as returned by an inventory query.
 */
public class Inventory {
	List<Purchase> mPurchases;

	public Inventory(List<Purchase> purchases) {
		mPurchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
