package com.norratro.ticket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ticket server's answer to a version check: the game's latest version and its detail.
 */
class TicketUpdateInfo {
	private final int versionCode;
	private final String detail;

	TicketUpdateInfo(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		versionCode = o.getInt("versionCode");
		detail = o.optString("detail");
	}

	/** False also for a version code that is no number. */
	boolean isNewerThan(String versionCode) {
		try {
			return this.versionCode > Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	String getDetail() {
		return detail;
	}
}
