/*
 * Attached to a JacketView by its set method and reads that view's progressBar field directly, so
 * the bar passed to set, or null, is what it shows and hides.
 */
package com.norratro.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.utils.android.DebugLog;

/**
 * Keeps web pages in the jacket view and hands other schemes (market:, mailto:, ...) to the
 * system; shows the progress bar while a page loads.
 */
public class SnsWebViewClient extends WebViewClient {
	final JacketView jacketView;
	final Context context;

	public SnsWebViewClient(JacketView view, Context context) {
		this.jacketView = view;
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The prefix check is case sensitive; returning false lets the web view load the page
		// itself.
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		// A scheme no app handles throws, is logged, and true is still returned, so the web view
		// never loads it.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Needed to start an activity from a context that may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			DebugLog.warn("no activity for " + url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// progressBar may be null, as set allows.
		if (jacketView.progressBar != null) {
			jacketView.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (jacketView.progressBar != null) {
			jacketView.progressBar.setVisibility(View.GONE);
		}
	}
}
