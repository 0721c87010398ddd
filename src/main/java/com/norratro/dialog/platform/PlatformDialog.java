package com.norratro.dialog.platform;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.utils.noProguardInterface;

/**
 * A dialog of the SDK showing a platform page in a web view. The page reaches the dialog through
 * the "platform" bridge.
 */
public class PlatformDialog extends Dialog {
	final WebView webView;
	GgeeAcceptMigrationTokenListener accountListener;

	public class Bridge implements noProguardInterface {
		/**
		 * The accept page hands on the token the user entered; the listener hears it on the main
		 * thread.
		 */
		@JavascriptInterface
		public void acceptMigrationToken(final String token) {
			webView.post(new Runnable() {
				public void run() {
					if (accountListener != null) {
						accountListener.onComplete(token);
					}
				}
			});
		}
	}

	public PlatformDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new Bridge(), "platform");
		setContentView(webView);
	}

	public void setUrl(String url) {
		webView.loadUrl(url);
	}

	public void setAccountListener(GgeeAcceptMigrationTokenListener listener) {
		accountListener = listener;
	}
}
