package com.norratro.purchase.amazon;

/**
 * Sends a cached coin charge off the calling thread.
 */
class ChargeCoinCacheThread extends Thread {
	private final ChargeCoinCache charge;

	ChargeCoinCacheThread(ChargeCoinCache charge) {
		this.charge = charge;
	}

	@Override
	public void run() {
		charge.runWebApi();
	}
}
