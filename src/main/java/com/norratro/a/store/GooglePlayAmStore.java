/*
 * Google Play store profile with service id 1, extended by AmazonJapanStore, GooglePlayAmStoreAlt
 * and GooglePlayKoreaStore. It builds launch intents, turns stored ticket post data into a single
 * session id or email parameter, and derives login, account and old cookie URLs. Login and account
 * pages are built on ServiceManager's server address, not directly on this class's
 * getServerAddress.
 */
package com.norratro.a.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.utils.service.PostDataParams;

public class GooglePlayAmStore extends BaseStore {
	@Override
	public int getServiceId() {
		return 1;
	}
	@Override
	public Intent getLaunchIntent(String appid) {
		Intent is = new Intent(Intent.ACTION_VIEW);
		is.setData(Uri.parse(ServiceManager.getInstance().getScheme() + "://launch/" + appid + "/"));
		is.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		is.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return is;
	}
	@Override
	public String getShareUrl(Context context, String id) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}

	@Override
	public String getTicketAddPostData(Intent intent, String postData) {
		String addPostData = "";
		PostDataParams param = new PostDataParams(postData);
		String lsik = param.getValue("lsik", param.getDefaultKey());
		String email = param.getValue("email", "uowi3ujlsadf43fj");
		if (0 < lsik.length()) {
			addPostData = "sessionId=" + lsik;
		} else if (0 < email.length()) {
			addPostData = "email=" + email;
		}
		return addPostData;
	}

	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "http://ap.playportal.example/st/am/install/";
	}

	@Override
	public String getServerAddress() {
		return ServerConfig.getInstance().getMarketUrl(2) + "app/am/1.0.1/";
	}

	@Override
	public boolean isJacket() {
		return true;
	}

	@Override
	public boolean isPaypal() {
		return false;
	}

	@Override
	public String getMarketName() {
		return "Google Play";
	}

	@Override
	public String getScheme() {
		return "ggee-ticket";
	}

	@Override
	public String getTicketDataDirectory() {
		return "ticketloader";
	}

	@Override
	public String getLoginUrl() {
		return ServiceManager.getInstance().getServerAddress() + "view/ticket/gateway.html";
	}

	@Override
	public String getAccountUrl() {
		return ServiceManager.getInstance().getServerAddress() + "view/ticket/accountTop.html";
	}

	@Override
	public String getC2dmSenderId() {
		return "YOUR_C2DM_SENDER_ID_AM";
	}

	@Override
	public boolean isRoTrial() {
		return false;
	}

	/**
	 * A single URL using the 1.0.0 path, where getServerAddress uses 1.0.1.
	 */
	@Override
	public String[] getOldCookieUrls() {
		return new String[] {
				ServerConfig.getInstance().getMarketUrl(2) + "app/am/1.0.0/"
		};
	}

	@Override
	public String getFindMoreGamePackage() {
		return "com.norratro.gamecenteram com.norratro.gamecenteram.GGeeGamecenter";
	}
}
