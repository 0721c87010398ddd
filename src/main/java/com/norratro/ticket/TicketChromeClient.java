package com.norratro.ticket;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's progress on the progress bar (if any) while it loads.
 */
class TicketChromeClient extends WebChromeClient {
	private final ProgressBar progress;

	TicketChromeClient(ProgressBar progress) {
		this.progress = progress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (progress != null) {
			progress.setProgress(newProgress);
			progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}
}
