package com.norratro.purchase.amazon;

import com.norratro.utils.service.PurchaseTracker;

/**
 * Sends the Amazon (version 2) purchase screen's events to the purchase tracker.
 */
public final class EventSender {
	private EventSender() {
	}

	/** The event of a step of the purchase and its outcome, as "amazon_v2/step/result". */
	public static String createEvent(int step, int result) {
		return "amazon_v2/" + step + "/" + result;
	}

	public static void send(String event) {
		PurchaseTracker.record("amazon_purchase", event);
	}
}
