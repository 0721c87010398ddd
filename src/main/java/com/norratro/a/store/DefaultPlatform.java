/*
 * Fallback platform profile with service id 0. It launches through a fixed gmogame ticket URI, and
 * most other methods log a not-supported message and return an empty or null value.
 * GameBoxPlatform and GooglePlayPlatform extend it and replace only the service id, share link,
 * find-more link and server address.
 */
package com.norratro.a.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.utils.android.DebugLog;

public class DefaultPlatform extends BaseStore {
	public int getServiceId() { return 0; }

	/**
	 * A null or empty appid gives the bare ticket URI with no extra. Otherwise appid is appended
	 * unchanged as the id query value and is also put in the appid extra. The scheme is written
	 * literally, so overriding getScheme does not change it.
	 */
	public Intent getLaunchIntent(String appid) {
		String uri;
		if (null == appid || appid.length() == 0) {
			uri = "gmogame://ticket";
		} else {
			uri = "gmogame://ticket?id=" + appid;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse(uri));
		if (null != appid && appid.length() != 0) {
			intent.putExtra("appid", appid);
		}
		return intent;
	}

	public String getC2dmSenderId() { return ""; }

	public String getShareUrl(Context context, String id) {
		return "http://playportal.example/app/" + id + "/";
	}

	public String getFindMoreGameUrl(String packageName, String appId) {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getMarketName() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getScheme() {
		return "gmogame";
	}

	public String getFindMoreGamePackage() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getServerAddress() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getTicketDataDirectory() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getLoginUrl() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	public String getAccountUrl() {
		DebugLog.d("******************* not support *****************");
		return "";
	}

	/**
	 * Returns null, not an empty string, so callers must handle null here and in getOldCookieUrls.
	 */
	public String getTicketAddPostData(Intent intentActivity, String ticketPostData) {
		DebugLog.d("******************* not support *****************");
		return null;
	}

	public boolean isJacket() {
		return true;
	}

	public boolean isPaypal() {
		return false;
	}

	public boolean isRoTrial() {
		DebugLog.d("******************* not support *****************");
		return false;
	}

	public String[] getOldCookieUrls() {
		DebugLog.d("******************* not support *****************");
		return null;
	}
}
