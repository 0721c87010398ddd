package com.norratro.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norratro.GgeeSession;
import com.norratro.utils.noProguardInterface;

/**
 * Web view of the game menu pages. Each load posts the post data last set. The page reaches the
 * launcher through the "vividruntime" bridge, whose calls become messages to the launcher's
 * handler, and through the web view callback.
 */
public class GameMenuWebView extends WebView {
	Handler handler;
	WebViewCallback callback;
	ProgressBar progress;
	private String appId;
	private String orientation;
	private String version;
	private String addPostData = "";
	private boolean menuLaunch = false;

	public class JI implements noProguardInterface {
		/**
		 * Sends the handler message what with the value, e.g. (3, url) opens the URL.
		 */
		public void sendMessage(final int what, final String value) {
			handler.sendMessage(handler.obtainMessage(what, value));
		}

		/**
		 * Starts target ("package/activity"), or opens url where that fails.
		 */
		public void launchTarget(final String target, final String url) {
			handler.sendMessage(handler.obtainMessage(327685, new String[] { target, url }));
		}

		/**
		 * Hands a message of the page to the game, on the handler's thread.
		 */
		public void pageMessage(final String type, final String message, final String dataSet) {
			handler.post(new Runnable() {
				public void run() {
					callback.onPageMessage(type, message, dataSet);
				}
			});
		}

		public String getAppId() {
			return appId;
		}

		public String getOrientation() {
			return orientation;
		}

		public String getVersion() {
			return version;
		}
	}

	public GameMenuWebView(Context context) {
		super(context);
	}

	/**
	 * @param handler gets the bridge's messages
	 * @param cookieUrl not read: the pages share the app's cookie store
	 * @param progress shown while a page loads, may be null
	 */
	public void initialize(final Handler handler, final String appId, final String orientation,
			final String cookieUrl, final ProgressBar progress, final String version) {
		this.handler = handler;
		this.appId = appId;
		this.orientation = orientation;
		this.progress = progress;
		this.version = version;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (GameMenuWebView.this.progress != null) {
					GameMenuWebView.this.progress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (GameMenuWebView.this.progress != null) {
					GameMenuWebView.this.progress.setVisibility(View.GONE);
				}
				if (callback != null) {
					callback.onViewReady();
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (GameMenuWebView.this.progress != null) {
					GameMenuWebView.this.progress.setProgress(newProgress);
				}
			}
		});
		addJavascriptInterface(new JI(), "vividruntime");
	}

	public void setCallback(final WebViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * In menu launch mode, Back on the first page finishes the game.
	 */
	public void setMenuLaunch(final boolean menuLaunch) {
		this.menuLaunch = menuLaunch;
	}

	/**
	 * Sets the post data that every later load sends.
	 */
	public void setAddPostData(final String addPostData) {
		this.addPostData = addPostData;
	}

	public void loadUrlAddData(final String url) {
		postUrl(url, addPostData.getBytes());
	}

	/**
	 * Shows the offline message in place of the page and tells the game.
	 */
	public void showOfflinePage() {
		final String message = getContext().getString(GgeeSession.getInstance().getResourceId(
				"R.string.ggee_game_menu_offline"));
		loadDataWithBaseURL(null, "<html><body>" + message + "</body></html>", "text/html", "utf-8", null);
		if (callback != null) {
			callback.showOffline();
		}
	}

	/**
	 * Shows the view, fading it in.
	 */
	public void visibleAnimation() {
		setVisibility(View.VISIBLE);
		final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(500);
		startAnimation(fadeIn);
	}

	/**
	 * Back goes back in the history; on the first page it finishes the game in menu launch mode.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (canGoBack()) {
				goBack();
			} else if (menuLaunch && callback != null) {
				callback.finishGame();
			}
		}
		return true;
	}
}
