package com.norratro.purchase.client;

import android.content.Context;

import com.norratro.config.ServiceManager;

/**
 * Readies the SDK's purchases for an app.
 */
public final class PurchaseInitializer {
	private PurchaseInitializer() {
	}

	/**
	 * Sets the app whose purchases the SDK makes (the purchase screens read it from
	 * ServiceManager); the callback then hears "ok".
	 */
	public static void initialize(Context context, String appId, PurchaseCallback callback) {
		ServiceManager.getInstance().setAppId(appId);
		callback.onResult("ok");
	}
}
