/*
 * Builds one game menu web view inside the activity's ggee_game_menu_web_view layout, with
 * ggee_game_menu_progressbar as its progress bar, then drives that view: message 7 loads a URL,
 * refreshPage reloads it and key events are passed to it. Both public createWebView forms go
 * through one private builder that stores the view in webView, which the other methods use, so
 * createWebView must be called before them.
 */
package com.norratro.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GgeeSession;

/**
 * The game menu of the ggee_outer layout: the menu pages alone, without the drawer, splash or
 * tutorial view of SnsGameMenu.
 */
public class OuterGameMenu extends GameWebViewBase {
	/**
	 * Null until createWebView runs; handleMessage, refreshPage and onKeyDownEvent dereference it
	 * without a check.
	 */
	GameMenuWebView webView;

	/**
	 * Looks up the bar and the host layout by resource name through GgeeSession, builds the view
	 * with the eight-argument createWebView that takes the bar, and adds it to fill the layout;
	 * each call adds another view and replaces webView.
	 */
	private GameMenuWebView createWebView(final Activity activity, final String appId, final String cookieUrl,
			final String version, final boolean isOpenMenu, final Handler handler, final WebViewCallback callback) {
		final ProgressBar progress = (ProgressBar) activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_progressbar"));
		webView = createWebView(activity, appId, cookieUrl, progress, version, isOpenMenu, handler, callback);
		final RelativeLayout webLayout = (RelativeLayout) activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_web_view"));
		webLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return webView;
	}

	@Override
	public GameMenuWebView createWebView(final Activity activity, final String appId, final String cookieUrl,
			final String title, final Handler handler, final WebViewCallback callback) {
		// Delegates with the title in the version position and isOpenMenu true.
		return createWebView(activity, appId, cookieUrl, title, true, handler, callback);
	}

	@Override
	public GameMenuWebView createWebView(final Activity activity, final String appId, final String cookieUrl,
			final String title, final String version, final boolean isOpenMenu, final Handler handler,
			final WebViewCallback callback) {
		// Delegates with version and false; title is not passed on.
		return createWebView(activity, appId, cookieUrl, version, false, handler, callback);
	}

	/**
	 * Opens the URL of message 7; the drawer and tutorial messages have nothing to act on here.
	 */
	@Override
	public void handleMessage(final Message msg) {
		// Any other message code is ignored.
		if (msg.what == 7) {
			webView.loadUrlAddData((String) msg.obj);
		}
	}

	@Override
	public void refreshPage() {
		webView.reload();
	}

	@Override
	public void onKeyDownEvent(final KeyEvent event) {
		webView.dispatchKeyEvent(event);
	}

	/**
	 * These three events have no handling in this menu.
	 */
	@Override
	public void dispatchIntEvent(final int value) {
	}

	@Override
	public void dispatchActivityEvent(final Activity activity, final String message) {
	}

	@Override
	public void buildMoreMenu(final SubMenu menu) {
	}
}
