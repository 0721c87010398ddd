/*
 * Base for the game menu implementations that GameLauncher keeps as impl and drives. Subclasses
 * must build the web view for both launch paths, handle key events and any handler messages the
 * launcher does not consume, refresh the page and fill the More submenu. Lifecycle hooks, reload
 * and social game open default to doing nothing, and the splash check defaults to false. The
 * protected createWebView records the activity, app id, version, callback and flag for the
 * getters, works out the orientation and returns an initialized GameMenuWebView that subclass
 * overrides can reuse.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.widget.ProgressBar;

import com.norratro.utils.android.DebugLog;

public abstract class GameWebViewBase {
	private Activity activity = null;
	private String appId = null;
	private String version = null;
	private String orientation = null;
	private WebViewCallback callback = null;
	private boolean directSocialGame = false;
	/**
	 * While this returns true, GameHandler delays splash-sensitive messages; the default never
	 * delays them.
	 */
	protected boolean isSplashAnimating() {
		return false;
	}
	protected void onReload() {
	}
	protected void onSocialGameOpen() {
	}
	protected Activity getActivity() {
		return activity;
	}
	protected Context getContext() {
		return activity;
	}
	protected String getAppId() {
		return appId;
	}
	protected String getVersion() {
		return version;
	}
	protected String getOrientation() {
		return orientation;
	}
	protected WebViewCallback getCallback() {
		return callback;
	}
	protected boolean isDirectSocialGame() {
		return directSocialGame;
	}

	protected GameMenuWebView createWebView(final Activity activity,
			final String appid, final String cookie_url,
			final ProgressBar progress,
			final String version, 
			final boolean is_openmenu,  final Handler handler, final WebViewCallback callback) {
		
		this.activity = activity;
		this.appId = appid;
		this.version = version;
		this.callback = callback;
		// isDirectSocialGame later reports this is_openmenu argument.
		this.directSocialGame = is_openmenu;
		GameMenuWebView webView = null;
		// webview初期化
		try {
			DebugLog.debug("initBase");
			// Stays portrait unless the configuration is landscape; a failure while reading the
			// configuration also keeps portrait.
			this.orientation = "portrait";

			try {
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				    this.orientation = "landscape";
				}
			} catch (Exception e) {
			}

			webView = new GameMenuWebView(getContext());
			webView.initialize(handler, appid, this.orientation, cookie_url, progress, version);
			webView.setCallback(callback);
		} catch (Exception e) {
			DebugLog.error("createWebView e:" + e.toString());
		}

		// Null when construction or initialization threw.
		return webView;
	}
	public abstract void dispatchIntEvent(int value);

	public abstract GameMenuWebView createWebView(final Activity activity,
			final String appid, final String cookie_url,
			final String title,
			final Handler handler, final WebViewCallback callback);

	public abstract GameMenuWebView createWebView(final Activity activity,
			final String appid, final String cookie_url,
			final String title,
			final String version, 
			final boolean is_openmenu,  final Handler handler, final WebViewCallback callback);
	
	
	public abstract void dispatchActivityEvent(final Activity activity,
			final String message);

	protected void onStart() {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onStop() {
	}

	protected void onDestroy() {
	}

	public abstract void onKeyDownEvent(final KeyEvent event) ;

	public abstract void handleMessage(final Message msg);

	public abstract void refreshPage();

	public abstract void buildMoreMenu(final SubMenu menu);
}
