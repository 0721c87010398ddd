package com.norratro.purchase;

/**
 * Told when the coin balance changes.
 */
public interface BalanceListener {
	void onBalanceChanged(String balance);
}
