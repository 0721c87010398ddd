package com.norratro.utils.service;

/**
 * Records the screens' events as the SDK records its own (PurchaseTracker).
 */
public final class EventTracker {
	private EventTracker() {
	}

	public static void track(String event) {
		PurchaseTracker.sendLog(event, "");
	}
}
