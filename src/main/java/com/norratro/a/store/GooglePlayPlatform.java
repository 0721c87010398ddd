/*
 * DefaultPlatform variant reporting service id 2, the same id as GooglePlayStore. It has a fixed
 * find-more page, a Play link built from the app's own package rather than from id, and a server
 * address made from market URL index 2.
 */
package com.norratro.a.store;

import android.content.Context;

import com.norratro.config.ServerConfig;

public class GooglePlayPlatform extends DefaultPlatform {
	@Override
	public int getServiceId() {
		return 2;
	}
	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "http://playhub.example/global/view/top/index.html";
	}
	@Override
	public String getShareUrl(Context context, String id) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
	@Override
	public String getServerAddress() {
		return ServerConfig.getInstance().getMarketUrl(2) + "app/1.0.0/api";
	}
}
