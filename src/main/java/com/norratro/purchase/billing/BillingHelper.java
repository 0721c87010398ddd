package com.norratro.purchase.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * In-house wrapper of the store's in-app billing: the app's public key and the balance listeners.
 */
public class BillingHelper {
	private static String appKey;
	private static final List<BillingListener> listeners = new ArrayList<BillingListener>();

	public static void setAppKey(String key) {
		appKey = key;
	}

	static String getAppKey() {
		return appKey;
	}

	public static synchronized void removeListener(Context context, String appId, BillingListener listener) {
		listeners.remove(listener);
	}
}
