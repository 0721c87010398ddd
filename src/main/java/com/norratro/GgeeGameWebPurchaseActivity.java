/*
 * Shows a purchase web page in a full-screen GgeeGameWebView and returns the purchase result to
 * the activity that started it. onCreate saves the activity that PurchaseManager holds and makes
 * this activity current in GgeeSession; onDestroy puts the saved one back. The web view's listener
 * loads the string given on purchase success as a URL, finishes with RESULT_OK and a result extra
 * when message 524290 arrives, and closes when the page asks. The back key steps through web
 * history before it closes the screen, and activity results go to both the session and the web
 * view.
 */
package com.norratro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.config.ResourceHelper;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.SslErrorWebViewClient;
import com.norratro.utils.android.Logger;

public class GgeeGameWebPurchaseActivity extends ActivityBase {
    /**
     * Set on the first back-key down and cleared on the matching up, so a back action runs only
     * for a full press made in this activity; a lone up event is ignored.
     */
    private boolean backKeyPressed;
    GgeeGameWebView webView;
    private Activity parentActivity;

    @Override
    public String getPagePath() {
        return "purchase/game_web";
    }

    final void closeActivity() {
        finish();
    }

    private void setupWebView() {
        RelativeLayout viewLayout = (RelativeLayout) findViewById(
                ResourceHelper.getInstance().getResourceId("id", "ggee_id_game_web_purchase_view_layout"));

        RelativeLayout bgViewLayout = (RelativeLayout) findViewById(
                ResourceHelper.getInstance().getResourceId("id", "ggee_id_game_web_purchase_bg_view_layout")
                );
        
        RelativeLayout progressLayout = (RelativeLayout) findViewById(
                ResourceHelper.getInstance().getResourceId("id", "ggee_id_game_web_purchase_progress_bar_layout"));
        
    	// createProgressView returns the spinner hidden (GONE); it is passed to the chrome client
    	// below as its progress view.
    	View progressBar = createProgressView();
        progressLayout.addView(progressBar);
        
        webView = new GgeeGameWebView(this);
        
        webView.init(new GgeeWebPurchaseListener() {
            public void onPurchaseSuccess(String data) {
                Logger.debug("onPurchaseSuccess:"+data);
                // The success string is loaded in this same web view, not returned to the caller.
                webView.loadUrl(data);
            }

            public void onMessage(Message msg) {
                Logger.debug("onMessage: msg.what:" + msg.what);

                try {
                    switch (msg.what) {
                    // Only code 524290 is handled; every other code is logged and then ignored.
                    case 524290:
                        String returnDataStr = (String) msg.obj;
                        // A null payload becomes "" so the result extra is always a non-null
                        // string.
                        if (returnDataStr == null) {
                            returnDataStr = "";
                        }
                        // 購入結果を呼び出し元に返す
                        Intent intent = new Intent();
                        intent.putExtra("game_web_purchase_result", returnDataStr);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    }
                } catch (Exception e) {
                    Logger.error("onMessage error", e);
                }
            }

            public void onClose() {
            	// WEBViewからのゲーム画面終了指示
            	closeActivity();
            }
        }, getIntent());
        webView.setActivity(this);
        
        // The optional jacket_add_post extra is handed to the web view as first post data; when it
        // is absent, nothing is set.
        if (getIntent().hasExtra("jacket_add_post")) {
            webView.setFirstPostData(getIntent().getStringExtra("jacket_add_post"));
        }
        ProgressWebChromeClient wc = new ProgressWebChromeClient();
        wc.setProgressView(progressBar);
        wc.setBackgroundView(bgViewLayout);
        // 100 matches the 0 to 100 range that WebView reports for page progress.
        wc.setProgressMax(100);
        webView.setWebChromeClient(wc);

        SslErrorWebViewClient client = new SslErrorWebViewClient();
        webView.setWebViewClient(client);

        android.view.ViewGroup.LayoutParams viewLayoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        viewLayout.addView(webView, viewLayoutParams);
        webView.requestFocus();
    }

    protected View createProgressView() {
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		progressBar.setVisibility(View.GONE);
        
        return progressBar;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts true, so the menu and back keys are consumed here and never reach the superclass.
        boolean rv = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
        	// nothing.
            break;
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                backKeyPressed = true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                // The first press on a page reached by a link goes back one page; only when
                // history is empty does back close the activity.
                if (webView.canGoBack()) {
                    // touch back-key -> goBack current webview
                    webView.goBack();
                } else {
                    closeActivity();
                }
            }

            break;
        default:
            rv = super.dispatchKeyEvent(event);
            break;
        }
        
        return rv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        
        // GGEE確認ダイアログ等ここにフックしたい場合はこちら
        GgeeSession.getInstance().onActivityResult(requestCode, resultCode, data);
        
        // WEBのコンポーネント側にもフックさせる
        try {
            // A NullPointerException thrown here is swallowed, after the session has already seen
            // the result.
            webView.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            // ignore
		}
    }
    
    /**
     * Empty on purpose, so an intent sent to a running instance is dropped and getIntent() still
     * returns the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the session is switched to this activity, so onDestroy can restore it.
        parentActivity = PurchaseManager.getInstance().getActivity();
        GgeeSession.getInstance().setActivity(this);
        setContentView(ResourceHelper.getInstance().getResourceId("layout", "ggee_game_web_purchase"));
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GgeeSession.getInstance().setActivity(parentActivity);
    }
}
