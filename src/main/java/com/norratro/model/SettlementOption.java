package com.norratro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A settlement method of coin charging: its type ("8" Google billing, "D" Amazon, others on the
 * web) and its name.
 */
public class SettlementOption {
	private final String settlementType;
	private final String name;

	public SettlementOption(JSONObject json) throws JSONException {
		settlementType = json.getString("settlementType");
		name = json.getString("name");
	}

	public String getSettlementType() {
		return settlementType;
	}

	public String getName() {
		return name;
	}
}
