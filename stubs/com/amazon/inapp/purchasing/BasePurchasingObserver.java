package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * STAND-IN: Amazon in-app purchasing (v1), which can't be had here. The observer that
 * PurchasingManager tells its answers, on the main thread.
 */
public abstract class BasePurchasingObserver {
	protected final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
