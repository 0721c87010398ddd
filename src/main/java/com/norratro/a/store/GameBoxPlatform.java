/*
 * DefaultPlatform variant with service id 4. It supplies a fixed find-more page that ignores both
 * arguments, a share link built from id, and a server address made from market URL index 2 plus an
 * API path.
 */
package com.norratro.a.store;

import android.content.Context;

import com.norratro.config.ServerConfig;

public class GameBoxPlatform extends DefaultPlatform {
	@Override
	public int getServiceId() {
		return 4;
	}
	@Override
	public String getFindMoreGameUrl(String packageName, String appId) {
		return "http://ap.playportal.example/st/install/?mkt=3";
	}
	@Override
	public String getShareUrl(Context context, String id) {
		return "http://playhub.example/gamebox/app/"+ id + "/";
	}
	@Override
	public String getServerAddress() {
		return ServerConfig.getInstance().getMarketUrl(2) + "app/1.0.0/api";
	}
}
