package com.norratro.utils.service;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.utils.android.DebugLog;

/**
 * Shares the platform's login cookies between its servers.
 */
public final class ResourceExtractor {
	private ResourceExtractor() {
	}

	public static void init(Context context) {
		CookieManager.getInstance().setAcceptCookie(true);
	}

	/**
	 * Copies the cookies held for fromUrl to toUrl.
	 */
	public static void syncCookies(String toUrl, String fromUrl) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(fromUrl);
		DebugLog.debug("syncCookies " + fromUrl + " -> " + toUrl);
		if (cookies != null && toUrl != null && toUrl.length() > 0) {
			for (String cookie : cookies.split(";")) {
				cookieManager.setCookie(toUrl, cookie.trim());
			}
		}
	}

	/**
	 * Shares the platform's login cookies with url, a server's directory, and returns it.
	 */
	public static String extractToDir(Context context, String url, boolean sync, boolean create) {
		syncCookies(url, com.norratro.config.ServiceManager.getInstance().getServerAddress());
		return url;
	}
}
