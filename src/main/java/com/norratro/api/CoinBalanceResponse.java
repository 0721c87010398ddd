package com.norratro.api;

/**
 * Body of a coin balance answer.
 */
public class CoinBalanceResponse extends ApiResponse {
	public String getCoinBalance() {
		return json.optString("coinBalance", "");
	}
}
