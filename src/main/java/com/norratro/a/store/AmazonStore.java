/*
 * Amazon Appstore profile built on GooglePlayStore. It inherits the fuller ticket post data
 * building, the ticket_type=am default query and the sign-in page, and sets service id 3,
 * package-based Amazon links, and the ga directory and scheme.
 */
package com.norratro.a.store;

import android.content.Context;

public class AmazonStore extends GooglePlayStore {

	@Override
	public int getServiceId() {
		return 3;
	}

	@Override
	public String getShareUrl(Context context, String id) {
		return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		// appId is ignored; only packageName goes into the link.
		return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "&showAll=1";
	}

	@Override
	public String getC2dmSenderId() {
		return "";
	}

	@Override
	public String getMarketName() {
		return "Amazon Appstore"; 
	}

	@Override
	public String getTicketDataDirectory() {
		return "ga";
	}

	@Override
	public String getFindMoreGamePackage() {
		return "com.norratro.gamecenteramazon com.norratro.gamecenteramazon.GGeeGamecenter";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket-ga";
	}

	@Override
	public String getMarketSearchBase() {
		return "http://www.amazon.com/gp/mas/dl/android?p=";
	}

}
