package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

/**
 * STAND-IN: Amazon in-app purchasing (version 2). Told PurchasingService's answers, on the main
 * thread.
 */
public interface PurchasingListener {
	void onPurchaseResponse(PurchaseResponse response);
}
