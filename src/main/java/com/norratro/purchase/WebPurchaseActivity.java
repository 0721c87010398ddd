package com.norratro.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.norratro.GgeeSession;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.noProguardInterface;

import java.net.URLEncoder;

/**
 * Coin charging on the store's web page, for the settlement types other than Google's ("8") and
 * Amazon's ("D"). The page tells its end through the "ggeepurchase" bridge: complete() once the
 * coins are charged, close() to give up. After a charge for an item, PurchasePostProcessTask buys the item
 * with the coins.
 */
public class WebPurchaseActivity extends PurchaseActivityBase {
    WebView webView;
    PurchasePostProcessTask pendingTask;
    boolean pageLoaded = false;
    /** The item's code, id and price, and the coins charged. */
    String itemCode;
    int itemId;
    String itemCoinQuantity;
    String coinQuantity;
    boolean chargeCoinOnly;
    String orderId;
    final Handler handler = new Handler();

    /**
     * The page's bridge.
     */
    public class PurchaseJI implements noProguardInterface {
        public void complete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCharged();
                }
            });
        }

        public void close() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishWithCode(RESULT_CANCELED);
                }
            });
        }
    }

    @Override
    public String getPagePath() {
        return "purchase/web";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isValidLaunch(savedInstanceState) || getCallingActivity() == null) {
            finish();
            return;
        }
        // Started by anyone but ChargeCoinActivity, the screen also takes the token and service.
        setResultPending(!ChargeCoinActivity.class.getName().equals(getCallingActivity().getClassName()));
        Intent intent = getIntent();
        if (isResultPending()) {
            ErrorHandler.reset();
            setAccessToken(intent.getStringExtra("accessToken"));
            setServiceId(intent.getIntExtra("serviceId", -1));
        }
        itemCode = intent.getStringExtra("itemCode");
        itemId = intent.getIntExtra("itemId", -1);
        itemCoinQuantity = intent.getStringExtra("itemCoinQuantity");
        coinQuantity = intent.getStringExtra("coinQuantity");
        chargeCoinOnly = intent.getBooleanExtra("isChaegeCoinOnly", false);
        int coinId = intent.getIntExtra("coinId", -1);
        String settlementType = intent.getStringExtra("settlementType");

        setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_web"));
        webView = (WebView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_webview"));
        if (coinId == -1 || settlementType == null || getAccessToken() == null || (!chargeCoinOnly && itemCode == null)) {
            DebugLog.warn("Some extracted data is empty.");
            ErrorHandler.report(ErrorHandler.createError(ErrorCode.EXTRA_INVALD));
            showDialog(1006);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PurchaseWebViewClient(this));
        webView.addJavascriptInterface(new PurchaseJI(), "ggeepurchase");
        try {
            String postData = "access_token=" + URLEncoder.encode(getAccessToken(), "UTF-8") + "&coin_id=" + coinId
                    + "&settlement_type=" + URLEncoder.encode(settlementType, "UTF-8");
            webView.postUrl(UrlBuilder.getStoreServerUrl() + "game/1.0.0/web/coin.charge", postData.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            DebugLog.error("postUrl", e);
        }
    }

    /**
     * The page charged the coins: a coin charge ends here, an item purchase goes on to buy the
     * item.
     */
    void onCharged() {
        if (pendingTask != null) {
            return;
        }
        if (chargeCoinOnly) {
            finishPurchase(new Intent(), "");
        } else {
            pendingTask = new PurchasePostProcessTask(this);
            pendingTask.executeTask(new Void[0]);
        }
    }

    boolean isAborted() {
        return isFinishing();
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Keeps the order as the purchase's payment id, stored, so the charge can be told of it
     * later.
     */
    void saveOrderState() {
        setPaymentIdWithContext(orderId);
    }
}
