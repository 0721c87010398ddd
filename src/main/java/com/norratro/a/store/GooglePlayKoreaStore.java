/*
 * GooglePlayAmStore variant with service id 10 and the kg ticket directory and scheme. It uses a
 * store search as its find-more link and the current ServiceManager server address as its only old
 * cookie URL.
 */
package com.norratro.a.store;

import com.norratro.config.ServiceManager;

public class GooglePlayKoreaStore extends GooglePlayAmStore {

	@Override
	public int getServiceId() {
		return 10;
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "market://search?q=Sample+Publisher%2C+inc.&c=apps";
	}

	@Override
	public String getC2dmSenderId() {
		return "YOUR_C2DM_SENDER_ID_KR";
	}

	@Override
	public String getTicketDataDirectory() {
		return "kg";
	}

	@Override
	public String getFindMoreGamePackage() {
		// The package token and the class token name different packages.
		return "com.norratro.gamecenterkr com.norratro.gamecenteram.GGeeGamecenter";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket-kg";
	}

	@Override
	public String[] getOldCookieUrls() {
		return new String[] {
				ServiceManager.getInstance().getServerAddress()
		};
	}

}
