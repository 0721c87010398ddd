/*
 * GooglePlayStore variant with service id 5 that keeps the inherited post data, sign-in and server
 * logic. It turns isJacket off and isPaypal on, and links to its own hub pages. Share links and
 * the market search base end with the id, unlike the package-based Play links.
 */
package com.norratro.a.store;

import android.content.Context;

public class SamsungGameHubStore extends GooglePlayStore {

	@Override
	public int getServiceId() {
		return 5;
	}

	@Override
	public String getShareUrl(Context context, String id) {
		return "http://playhub.example/gamehub/index.html?id=" + id;
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "http://playhub.example/gamehub/index.html";
	}

	@Override
	public String getC2dmSenderId() {
		return "";
	}

	@Override
	public boolean isJacket() {
		return false;
	}

	@Override
	public boolean isPaypal() {
		return true;
	}

	@Override
	public String getMarketName() {
		return "gamehub"; 
	}

	@Override
	public String getTicketDataDirectory() {
		return "gs";
	}

	@Override
	public String getFindMoreGamePackage() {
		return "com.norratro.gamecentergs com.norratro.gamecenteram.GGeeGamecenter";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket-gs";
	}

	/**
	 * Replaces the inherited ticket_type=am default.
	 */
	@Override
	public String getAddDefaultQuery() {
		return "ticket_type=samsung";
	}

	@Override
	public String getMarketSearchBase() {
		return "http://playhub.example/gamehub/index.html?id=";
	}
}
