/*
 * Amazon purchase screen started with coin id, payment id, settlement type and app id extras.
 * extractData checks all four, and runPurchase starts a charge-only AmazonInAppControl in cache
 * mode, then hands control to the handler. Every saved state stores mIsFirst as false, so a screen
 * recreated from saved state cancels and releases the purchase instead of starting a second
 * charge.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norratro.GgeeSession;
import com.norratro.purchase.amazon.AmazonInAppControl;
import com.norratro.utils.android.DebugLog;

public class SocialAmazonPurchaseActivity extends AmazonPurchaseActivity {

    private String socialSettlementType;
    private String appId;
    private boolean mIsFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("onCreate()");
        // mIsFirst is read before super.onCreate, so it is already set for anything that
        // super.onCreate starts.
        if (savedInstanceState != null) {
            mIsFirst = savedInstanceState.getBoolean("keyIsFirst", true);
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(GgeeSession.getInstance().getResourceId(
            "R.layout.ggee_purchase_wait_no_frame"));
    
    }

    @Override
    protected boolean extractData(Intent intent) {
        
        boolean ret = false;

        int theCoinId = intent.getIntExtra("coinId", -1);
        DebugLog.debug("extractData() coinId:" + theCoinId);
        if (-1 != theCoinId) {
            
            // mandatory
            coinId = theCoinId;
            String paymentId = intent.getStringExtra("paymentId");
            DebugLog.debug("extractData() paymentId:" + paymentId);
            if (paymentId != null && paymentId.length() != 0) {
                setPaymentIdWithContext(paymentId);
            }
            else {
                // do nothing
                return ret;
            }
            
            String settlementType = intent.getStringExtra("settlementType");
            DebugLog.debug("extractData() settlementType:" + settlementType);
            if (settlementType != null && settlementType.length() != 0) {
                socialSettlementType = settlementType;
            }
            else {
                // do nothing
                return ret;
            }
            
            String gameAppId = intent.getStringExtra("appId");
            if (gameAppId != null && gameAppId.length() != 0) {
                appId = gameAppId;
            }
            else {
                // do nothing
                return ret;
            }

            requestIntent = intent;
            ret = true;
    
        }
        return ret;
    }

    @Override
    protected void runPurchase() {

        DebugLog.debug("runPurchase() mIsFirst:" + mIsFirst);
        if (mIsFirst == true) {

            purchaseHelper = new AmazonInAppControl(this, requestIntent);
            purchaseHelper.setChargeOnly(true);
            purchaseHelper.setCacheMode(true);
            // The purchase goes on through the handler with message what 1 and no object.
            handler.sendMessage(handler.obtainMessage(1, null));
        } else {
            DebugLog.debug("runPurchase() NOT RUN.");
            releasePurchase();
            finishWithCode(Activity.RESULT_CANCELED);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);
                        
        DebugLog.debug("onSaveInstanceState() BUNDLE_KEY_IS_FIRST SET false");
        // Written as false whatever the current value, so any recreation from this bundle takes
        // the cancel path in runPurchase.
        outState.putBoolean("keyIsFirst", false);
    }
}
