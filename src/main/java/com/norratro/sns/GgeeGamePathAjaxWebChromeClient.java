package com.norratro.sns;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the jacket view: shows the loading progress and calls the page's JavaScript
 * when the footer's menu button is pressed.
 */
public class GgeeGamePathAjaxWebChromeClient extends WebChromeClient {
	final JacketView jacketView;

	public GgeeGamePathAjaxWebChromeClient(JacketView view) {
		this.jacketView = view;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (jacketView.progressBar != null) {
			jacketView.progressBar.setProgress(newProgress);
		}
	}

	public void callJsOnFinderClick() {
		jacketView.loadUrl("javascript:onFinderClick()");
	}
}
