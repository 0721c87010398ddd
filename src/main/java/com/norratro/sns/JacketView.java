package com.norratro.sns;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

/**
 * Web view of the social (jacket) pages. The page reaches the screen through the "vividruntime"
 * bridge, whose calls become messages to the screen's handler.
 */
public class JacketView extends WebView {
	/** Message: the page asks to remove the view (close the screen). */
	public static final int MSG_VIEW_REMOVE = 458756;

	Handler handler;
	String postData;
	String startUrl;
	ProgressBar progressBar;
	GgeeGamePathAjaxWebChromeClient chromeClient;

	public class JI implements noProguardInterface {
		final JacketView view;

		public JI(JacketView view) {
			this.view = view;
		}

		public void jacket_viewRemove(String usrJs) {
			DebugLog.debug("jacket_viewRemove() name:" + usrJs);
			view.handler.sendMessage(view.handler.obtainMessage(MSG_VIEW_REMOVE, usrJs));
		}
	}

	public JacketView(Context context) {
		super(context);
	}

	/**
	 * @param handler gets the bridge's messages
	 * @param appId the app id
	 * @param postData post data for the first page
	 * @param startUrl the first page's URL
	 * @param progressBar shows the loading progress, may be null
	 */
	public void set(Handler handler, String appId, String postData, String startUrl, ProgressBar progressBar) {
		this.handler = handler;
		this.postData = postData;
		this.startUrl = startUrl;
		this.progressBar = progressBar;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new SnsWebViewClient(this, getContext()));
		chromeClient = new GgeeGamePathAjaxWebChromeClient(this);
		setWebChromeClient(chromeClient);
		addJavascriptInterface(new JI(this), "vividruntime");
	}

	/**
	 * Loads the first page: posted when there is post data.
	 */
	public void start() {
		if (postData != null && postData.length() > 0) {
			postUrl(startUrl, postData.getBytes());
		} else {
			loadUrl(startUrl);
		}
	}
}
