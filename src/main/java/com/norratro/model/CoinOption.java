package com.norratro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coin amount that can be charged: its coin id and the text of its amount.
 */
public class CoinOption {
	private final int coinId;
	private final String quantityText;

	public CoinOption(JSONObject json) throws JSONException {
		coinId = json.getInt("coinId");
		quantityText = json.getString("quantity");
	}

	public int getCoinId() {
		return coinId;
	}

	public String getQuantityText() {
		return quantityText;
	}
}
