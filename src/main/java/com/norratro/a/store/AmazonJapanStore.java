/*
 * Store profile that keeps GooglePlayAmStore's launch intent, ticket post data, login, account and
 * server addresses, and changes only identifiers and links: service id 11, Amazon Appstore links
 * built from a package name, an empty sender id, and the ja ticket directory and scheme.
 */
package com.norratro.a.store;

import android.content.Context;

public class AmazonJapanStore extends GooglePlayAmStore {

	@Override
	public int getServiceId() {
		return 11;
	}

	@Override
	public String getShareUrl(Context context, String id) {
		// Ignores id; the link always points at the running app's own package.
		return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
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
		return "ja";
	}

	@Override
	public String getFindMoreGamePackage() {
		return "com.norratro.gamecenteramazon com.norratro.gamecenteramazon.GGeeGamecenter";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket-ja";
	}

	@Override
	public String getMarketSearchBase() {
		return "http://www.amazon.com/gp/mas/dl/android?p=";
	}

}
