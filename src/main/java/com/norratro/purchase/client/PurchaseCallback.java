package com.norratro.purchase.client;

/**
 * Told the status of the purchase setup.
 */
public interface PurchaseCallback {
	void onResult(String status);
}
