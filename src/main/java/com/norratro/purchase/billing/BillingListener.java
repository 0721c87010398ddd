package com.norratro.purchase.billing;

/**
 * Told the coin balance after a billing.
 */
public interface BillingListener {
	void onBalanceResult(String balance);
}
