package com.norratro.purchase.amazon;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * A coin charge to send to the server: Amazon's answer to a purchase, the payment id it was
 * made for and the purchase screen's intent.
 */
public class ChargeRequest {
	final String paymentId;
	final PurchaseResponse response;
	final Intent intent;
	private final boolean chargeCoinOnly;
	private final boolean jacket;

	ChargeRequest(String paymentId, PurchaseResponse response, Intent intent, boolean chargeCoinOnly, boolean jacket) {
		this.paymentId = paymentId;
		this.response = response;
		this.intent = intent;
		this.chargeCoinOnly = chargeCoinOnly;
		this.jacket = jacket;
	}

	boolean isChargeCoinOnly() {
		return chargeCoinOnly;
	}

	/** True for a social purchase, credited to the user signed in to the platform. */
	boolean isJacket() {
		return jacket;
	}
}
