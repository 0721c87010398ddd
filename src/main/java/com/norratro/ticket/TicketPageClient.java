package com.norratro.ticket;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.config.ServiceManager;

/**
 * Keeps the page the ticket view shows.
 */
class TicketPageClient extends WebViewClient {
	private String url = "";

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.url = url;
	}

	boolean isMenuShown() {
		return url.endsWith("/view/menu.html");
	}

	/**
	 * A session key stored by the login page may be another user's: the avatar data is kept only
	 * when it comes from another page.
	 */
	boolean keepAvatarData() {
		return !url.equals(ServiceManager.getInstance().getLoginUrl());
	}
}
