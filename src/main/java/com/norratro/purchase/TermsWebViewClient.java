/*
 * WebView client for TermsActivity. When a page finishes it hides the progress area, then either
 * shows the WebView or, after any reported load error, raises a network error and opens dialog
 * 1000. Links whose scheme is not http, https or file go to other apps through ACTION_VIEW.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norratro.GgeeSession;
import com.norratro.utils.SslErrorWebViewClient;
import com.norratro.utils.android.DebugLog;

class TermsWebViewClient extends SslErrorWebViewClient {

  /**
   * Only onReceivedError changes this, to false. Nothing here sets it back to true, so after one
   * error every later page finish takes the error branch.
   */
  boolean pageLoadOk = true;

  final TermsActivity activity;

  TermsWebViewClient(TermsActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (pageLoadOk) {
      activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_area")).setVisibility(View.GONE);
      view.setVisibility(View.VISIBLE);
      // Moves focus into the page so key navigation reaches its content.
      view.requestFocus(View.FOCUS_DOWN);
    } else {
      
      activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_area")).setVisibility(View.GONE);
      ErrorHandler.handle(ErrorHandler.create(ErrorCode.NETWORK_COMMUNICATION));
      activity.showDialog(1000);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    pageLoadOk = false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    DebugLog.debug("shouldOverrideUrlLoading:" + url);
    boolean ret = false;
    // http/https/file以外のスキームは外部アプリで開く
    if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception e) {
      }
      // The URL is treated as handled even when no app opened it, so the WebView never loads it.
      ret = true;
    } else {
      ret = super.shouldOverrideUrlLoading(view, url);
    }
    return ret;
  }

}
