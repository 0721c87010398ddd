package com.norratro.purchase;

import android.os.Bundle;
import android.webkit.WebView;

import com.norratro.GgeeSession;
import com.norratro.config.UrlBuilder;

/**
 * The store's terms of purchase in a web view; with "isLimit" its page on the purchase limit. It
 * hands back its intent, so the caller can tell which it showed.
 */
public class TermsActivity extends PurchaseActivityBase {
    @Override
    public String getPagePath() {
        return "purchase/terms";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_web"));
        WebView webView = (WebView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_webview"));
        webView.setWebViewClient(new TermsWebViewClient(this));
        webView.loadUrl(UrlBuilder.getStoreServerUrl() + "game/terms"
                + (getIntent().getBooleanExtra("isLimit", false) ? "?limit=1" : ""));
    }
}
