/*
 * The three setters must all run before the first progress callback, because onProgressChanged
 * reads both views and the maximum directly.
 */
package com.norratro;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the progress view and the background while a page loads, and hides them once its progress
 * reaches the maximum.
 */
public class ProgressWebChromeClient extends WebChromeClient {
    private View progressView;
    private View backgroundView;
    private int progressMax;

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Any progress at or above progressMax hides both views. With progressMax left at 0, even
        // 50 hides them, since 50 < 0 is false.
        int visibility = newProgress < progressMax ? View.VISIBLE : View.GONE;
        progressView.setVisibility(visibility);
        backgroundView.setVisibility(visibility);
        if (progressView instanceof ProgressBar) {
            ((ProgressBar) progressView).setProgress(newProgress);
        }
    }
}
