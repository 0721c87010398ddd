package com.norratro.utils.service;

import android.content.Context;

import com.norratro.utils.android.DebugLog;

/**
 * Records the SDK's purchase events in the log, tagged with the app id. (The analytics backends
 * are not part of this build.)
 */
public final class PurchaseTracker {
	private static String appId = "";

	private PurchaseTracker() {
	}

	/** Marks the start of a setup step named section. */
	public static void begin(String section) {
		DebugLog.trace("tracker begin " + section);
	}

	/** Marks the end of a setup step named section. */
	public static void end(String section) {
		DebugLog.trace("tracker end " + section);
	}

	public static void init(Context context) {
	}

	public static void setAppId(String appId) {
		PurchaseTracker.appId = appId;
	}

	public static void sendLog(String event, String text) {
		DebugLog.info("track app:" + appId + " " + event + " " + text);
	}

	public static void track(String event) {
		sendLog(event, "");
	}

	public static void record(String event, String payload) {
		sendLog(event, payload);
	}

	public static void trackCharge(String method, int coins, String paymentId) {
		sendLog("charge", method + "/" + coins + "/" + paymentId);
	}

	public static void trackCoinCharge(String method, int coinId, int coins, String paymentId) {
		sendLog("charge", method + "/" + coinId + "/" + coins + "/" + paymentId);
	}

	public static void trackCoinPurchase(String method, int coins, String paymentId) {
		sendLog("coin_purchase", method + "/" + coins + "/" + paymentId);
	}

	public static void trackItemPurchase(String name, String itemCode, int coins, int itemId, String paymentId) {
		sendLog("item_purchase", name + "/" + itemCode + "/" + coins + "/" + itemId + "/" + paymentId);
	}
}
