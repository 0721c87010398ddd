/*
 * WebView client for the social purchase screen. Links that begin with either purchase server URL
 * are passed to the owning SocialPurchaseWebView's handler instead of being loaded. All other URLs
 * get the SNS client behavior it extends.
 */
package com.norratro.purchase;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import com.norratro.sns.SnsWebViewClient;
import com.norratro.utils.android.DebugLog;

class SocialPurchaseWebViewClient extends SnsWebViewClient {

  final SocialPurchaseWebView webView;

  /**
   * コンストラクタ.
   * 
   * @param view
   *          SNS用WebView
   * @param context
   *          Context
   */
  public SocialPurchaseWebViewClient(SocialPurchaseWebView view, Context context) {
    super(view, context);
    this.webView = view;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    DebugLog.debug("shouldOverrideUrlLoading() url:" + url);
    boolean ret = false;
    if (url.startsWith(SocialPurchaseWebView.primaryServerUrl)
        || url.startsWith(SocialPurchaseWebView.secondaryServerUrl)) {
      // 購入サーバーのURLはWebView側のハンドラで処理する
      Message msg = webView.handler.obtainMessage(458757, url);
      webView.handler.sendMessage(msg);
      // Returning true stops the WebView from loading the URL itself.
      ret = true;
    } else {
      ret = super.shouldOverrideUrlLoading(view, url);
    }
    return ret;
  }
}
