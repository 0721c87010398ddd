package com.norratro.sns;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * The tutorial page over the game menu, on a transparent background. Its page closes it through
 * the bridge with message 458755 and the URL for the menu to load.
 */
public class SNSTutorialWebView extends GameMenuWebView {

	public SNSTutorialWebView(Context context) {
		super(context);
	}

	/**
	 * Loads url; loadingBar shows until the page has loaded.
	 */
	public void setup(final Handler handler, final String appId, final String orientation,
			final String cookieUrl, final String url, final ProgressBar loadingBar, final String version) {
		initialize(handler, appId, orientation, cookieUrl, loadingBar, version);
		setBackgroundColor(Color.TRANSPARENT);
		loadUrl(url);
	}
}
