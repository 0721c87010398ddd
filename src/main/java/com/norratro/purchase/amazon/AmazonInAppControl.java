/*
 * Drives one coin purchase through the in-app purchasing library and reports the outcome to the
 * purchase screen. start builds the SKU from the intent's appId and coinId, then either asks
 * PurchaseObserver for the user id or starts the purchase at once; PurchaseObserver later calls
 * createChargeRequest and runChargeCoin, which hand the store receipt to ChargeCoin.
 * runChargeCoinCache instead replays a stored ChargeCache through ChargeCoinCache, and loadCache
 * reads that cache back from AIA.bin and checks it with hmacSha1. Both workers report through the
 * shared callback, which records tracking events, clears the pending-purchase statics and AIA.bin
 * when an outcome is final, and posts Messages to the handler given to start.
 */
package com.norratro.purchase.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.PurchaseTracker;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AmazonInAppControl {

	/**
	 * Starts at 0; start sets 1 and stop sets 3, and start returns at once while it is 3, so a
	 * stopped control cannot start another purchase.
	 */
	private int state = 0;

    private Intent intent;
    /**
     * Payment id of the purchase this control started; ChargeCoin compares it with the request's
     * paymentId to decide whether a charge is the current billing or a recharge.
     */
    private String paymentId = "";
    /**
     * Receiver of result Messages; it is null before start and after stop, and sendResultMessage
     * then drops every message.
     */
    private Handler handler = null;


    Context context;

    /**
     * Set by runChargeCoinCache so that track can still find appId and coinId for recharge events
     * when no lastCharge intent exists.
     */
    private ChargeCache cache;

    /**
     * Copied into each ChargeRequest made by createChargeRequest, so it must be set before the
     * purchase response arrives.
     */
    private boolean chargeOnly = false;

    private boolean cacheMode = false;

	private PurchaseObserver observer;
	/**
	 * Built by start and read by PurchaseObserver when the user id arrives, so it must be set
	 * before that response.
	 */
	String sku;

    /**
     * Creating the observer registers it with PurchasingManager with this control as its owner;
     * the intent supplies appId and coinId for the SKU and for tracking.
     */
    public AmazonInAppControl( Activity activity, Intent intent ) {
        DebugLog.info("AmazonInAppControl create.");
        observer = new PurchaseObserver( activity, this);
        this.intent = intent;
        context = activity;
    }

    /**
     * This constructor leaves the intent and observer null, so start and the non-recharge branch
     * of track only log an error here; loadCache and runChargeCoinCache need only the context.
     */
    public AmazonInAppControl(Context context ) {
        this.context = context;
    }

    /**
     * Converts byte array to hex string
     */
    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Long.toString(10, 16) yields the single digit "a", so the leading zero keeps every
            // byte two characters wide.
            if ((bytes[i] & 0xff) < 0x10) sb.append("0");
            sb.append(Long.toString(bytes[i] & 0xff, 16));
        }
        return sb.toString();
    }

	/**
	 * A failure to post is logged and not rethrown, so a callback running on a worker thread does
	 * not fail because of the screen.
	 */
	private void sendResultMessage(Message msg) {
        try {
            if ( handler != null ) {
                handler.sendMessage(msg);
            }
        } catch ( Exception e ) {
            DebugLog.error("Amazon IAP sendResultMessage Error:" + e.toString());
        }
    }

	/**
	 * Returns the HMAC-SHA1 of the value's default-charset bytes under a fixed key as 40 hex
	 * characters, or "" if the MAC cannot be built.
	 */
	public static String hmacSha1(String value) {
		String _return = "";
		try {
			KeyGenerator kg = KeyGenerator.getInstance("HmacSHA1");
			SecretKey key = new SecretKeySpec("AMziaPhaSHaESkEy".getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] bytes = mac.doFinal(value.getBytes());
            _return = new String(AmazonInAppControl.toHex(bytes));
		} catch(Exception e) {
            DebugLog.error("Failed to hash string.");
		}
		return _return;
	}

    /**
     * Reads AIA.bin, decrypts it with AES under a fixed key, deserializes a ChargeCache and checks
     * its checksum; a missing file, bad ciphertext, wrong type or checksum mismatch all return
     * null and delete the file.
     */
    public ChargeCache loadCache() {
        ChargeCache _return = null;
        try {

            byte[] key = "AziaPCAcHeaESkEy".getBytes();
            SecretKeySpec sks = new SecretKeySpec(key, "AES");
            FileInputStream fis = context.openFileInput("AIA.bin");
            // available() is taken as the whole file size and read in one call, so the buffer must
            // hold the complete ciphertext before decryption.
            byte[] enc = new byte[fis.available()];
            fis.read(enc);
            fis.close();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            enc = cipher.doFinal(enc);

            ByteArrayInputStream in = new ByteArrayInputStream(enc);
            ObjectInputStream ois = new ObjectInputStream(in);
            _return = (ChargeCache)ois.readObject();
            ois.close();
            in.close();

            // 正規データかどうかハッシュで判定
            StringBuffer baseData = new StringBuffer();
            // The checksum covers these fields in exactly this order, with null values appended as
            // "null"; changing the order or the set makes every stored cache fail the check and be
            // deleted.
            baseData.append(_return.getAccessToken())
                    .append(_return.getSettlementType())
                    .append(_return.getRequestId())
                    .append(_return.getReceipt())
                    .append(_return.getUserId())
                    .append(_return.getPurchaseToken())
                    .append(String.valueOf(_return.getCoinId()))
                    .append(_return.getItemCode())
                    .append(_return.getPaymentId())
                    .append(_return.getAppId());
            if( !(AmazonInAppControl.hmacSha1(baseData.toString()).equals( _return.getChecksum() )) ) {
                DebugLog.error("Amazon IAP read chash is improper data");
                _return = null;
                context.deleteFile("AIA.bin");
            }


        } catch(Exception e) {
            DebugLog.error("Amazon IAP read chash error:" + e.toString());
            _return = null;
            context.deleteFile("AIA.bin");
        }
        return _return;
    }

    /**
     * The context and handler given here replace those from construction, and results of this
     * purchase are posted to this handler.
     */
    public void start( Context context, Handler _handler, String _paymentId ) {
        try {
            DebugLog.info("Amazon InApp start. paymentId:" + _paymentId);
            if( this.state == 3 ) { return;}
            this.state = 1;
            this.context = context;
            this.handler = _handler;
            // For appId "abc" and coinId 5 the SKU is "abc_gcoin_5"; a missing coinId extra gives
            // "abc_gcoin_-1".
            this.sku = this.intent.getStringExtra("appId") + "_gcoin_" + this.intent.getIntExtra("coinId",-1);
            this.paymentId = _paymentId;
            // Without a user id the purchase waits: PurchaseObserver.onGetUserIdResponse tracks
            // "start" and starts the purchase once the id arrives.
            if( observer.userId == null ) {
                observer.requestUserId();
            } else {
                track("start");
                String requestId = PurchasingManager.initiatePurchaseRequest(this.sku);
                // The observer keeps this request id and ignores purchase responses carrying any
                // other id.
                observer.setRequestId(requestId);
            }
        } catch ( Exception e ) {
            DebugLog.error("Amazon InApp initialize error." + e.toString());
        }
    }

	/**
	 * The worker gets the application context and the shared callback; the returned code is only
	 * logged, because the real outcome arrives through the callback.
	 */
	public void runChargeCoinCache(final ChargeCache chargeCache,final boolean showNotification) {
        DebugLog.info("Amazon in app runChargeCoinCache.");
        cache = chargeCache;
        final ChargeCoinCache chargeCoinCache =
        		new ChargeCoinCache(context.getApplicationContext(), callback, chargeCache);
        // With showNotification true the charge runs on a separate thread and this call returns
        // before it ends; with false it runs on the caller's thread.
        final ResultCode resultCode = chargeCoinCache.start(showNotification);
        DebugLog.info("runChargeCoinCache.doCharge():resultCode=" + resultCode);
        switch (resultCode) {
        case RESULT_OK:
            break;
        default:
            break;
        }
	}
	
	/**
	 * Charges a successful store purchase through ChargeCoin; the request's paymentId decides
	 * whether the outcome reaches the screen.
	 */
	public void runChargeCoin(final ChargeRequest chargeRequest, final boolean showNotification) {
        DebugLog.info("Amazon in app runChargeCoin.");
        if( this.handler == null ) {
            // With no handler the current payment id is cleared, so ChargeCoin's comparison fails
            // and the charge is handled as a recharge that posts nothing.
            this.paymentId = "";
        }
		final ChargeCoin chargeCoin =
        		new ChargeCoin(context.getApplicationContext(), callback, paymentId, chargeRequest);
        final ResultCode resultCode = chargeCoin.start(showNotification);
        DebugLog.info("chargeCoin.doCharge():resultCode=" + resultCode);
        switch (resultCode) {
        case RESULT_OK:
            break;
        default:
            break;
        }
	};
	
	/**
	 * Shared by ChargeCoin and ChargeCoinCache and called on whatever thread ran the worker;
	 * handler.sendMessage moves results to the handler's own thread.
	 */
	private final PurchaseCallback callback = new PurchaseCallback() {

		@Override
		public void onOkResponse(String itemCode, String coinBalance, boolean isCurrentBilling) {
			DebugLog.info("onOkResponseReceived(): itemCode=" + itemCode + " coinBalance=" + coinBalance + " isCurrentBilling=" + isCurrentBilling);
            if( isCurrentBilling ) { track("charged_success"); } else { track("recharged_success"); }
            // Success is final: the pending request, the pending flag and the cached receipt file
            // are all cleared so the charge is not replayed.
            PurchaseObserver.lastCharge = null;
            AmazonPurchaseActivity.pendingPurchase = false;
            context.deleteFile("AIA.bin");
            // Only the current billing posts to the screen, with what 8196 carries as arg1 and the
            // balance in the bundle; recharges are only tracked.
            if ( isCurrentBilling ) {
                final Bundle data = new Bundle();
                data.putString("coinBalance", coinBalance );
                final Message msg =
                        Message.obtain(null, 8196, ResultCode.RESULT_OK.ordinal(), 0);
                msg.setData(data);
                sendResultMessage(msg);
            }
		}
		
		@Override
		public void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, int httpResponseCode, boolean isCurrentBilling) {
			DebugLog.info("onErrorResponseReceived():requestType=" + requestType + " resultCode=" + resultCode + " httpResponseCode=" + httpResponseCode + " isCurrentBilling=" + isCurrentBilling);
            // HTTP, network and access-token failures keep lastCharge, the pending flag and
            // AIA.bin for a later attempt; every other code clears them as a final failure.
            switch ( resultCode ) {
                case HTTP_CLIENT_ERROR:
                case HTTP_SERVER_ERROR:
                case HTTP_OTHER_RESPONSE_CODE:
                case NETWORK_NOT_CONNECTED:
                case ACCESS_TOKEN_ERROR:
                    if( isCurrentBilling ) { track("charged_fail"); } else { track("recharged_fail"); }
                    break;
                default:
                    if( isCurrentBilling ) { track("charged_error"); } else { track("recharged_error"); }
                    PurchaseObserver.lastCharge = null;
                    AmazonPurchaseActivity.pendingPurchase = false;
                    context.deleteFile("AIA.bin");
                    break;
            }
            if (isCurrentBilling) {
    			final Message msg =
    					Message.obtain(null, 16385, resultCode.ordinal(), httpResponseCode);
    			final Bundle data = new Bundle();
    			data.putInt("webApiRequestType", requestType.ordinal());
    			msg.setData(data);
    			sendResultMessage(msg);
            }
		}
		
		@Override
		public void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, boolean isCurrentBilling) {
			DebugLog.info("onErrorResponseReceived():requestType=" + requestType + " resultCode=" + resultCode + " isCurrentBilling=" + isCurrentBilling);
            switch ( resultCode ) {
                case HTTP_CLIENT_ERROR:
                case HTTP_SERVER_ERROR:
                case HTTP_OTHER_RESPONSE_CODE:
                case NETWORK_NOT_CONNECTED:
                case ACCESS_TOKEN_ERROR:
                    if( isCurrentBilling ) { track("charged_fail"); } else { track("recharged_fail"); }
                    break;
                default:
                    if( isCurrentBilling ) { track("charged_error"); } else { track("recharged_error"); }
                    PurchaseObserver.lastCharge = null;
                    AmazonPurchaseActivity.pendingPurchase = false;
                    context.deleteFile("AIA.bin");
                    break;
            }
            if (isCurrentBilling) {
    			final Message msg =
    					Message.obtain(null, 16385, resultCode.ordinal(), 0);
    			final Bundle data = new Bundle();
    			data.putInt("webApiRequestType", requestType.ordinal());
    			msg.setData(data);
    			sendResultMessage(msg);
            }
		}
		
		@Override
		public void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, String jsonError, boolean isCurrentBilling) {

            final Bundle data;
            DebugLog.info("onErrorResponseReceived(): requestType:" + requestType + " resultCode=" + resultCode + " jsonError=" + jsonError + " isCurrentBilling=" + isCurrentBilling);
            switch ( resultCode ) {
                case HTTP_CLIENT_ERROR:
                case HTTP_SERVER_ERROR:
                case HTTP_OTHER_RESPONSE_CODE:
                case NETWORK_NOT_CONNECTED:
                case ACCESS_TOKEN_ERROR:
                    if( isCurrentBilling ) { track("charged_fail"); } else { track("recharged_fail"); }
                    break;
                default:
                    if( isCurrentBilling ) { track("charged_error"); } else { track("recharged_error"); }
                    PurchaseObserver.lastCharge = null;
                    AmazonPurchaseActivity.pendingPurchase = false;
                    context.deleteFile("AIA.bin");
                    break;
            }
            if (isCurrentBilling) {
    			final Message msg =
    					Message.obtain(null, 16385, resultCode.ordinal(), 0);
                data = new Bundle();
                // The server's JSON error code travels in the bundle beside the request type; it
                // is "" when the result had no body.
                data.putString("ggeeWebApiJsonError", jsonError);
                data.putInt("webApiRequestType", requestType.ordinal());

                msg.setData(data);
    			sendResultMessage(msg);
            }
        }

    };

    /**
     * Records a payload "appId/coinId/event", e.g. "abc/5/charged_success"; any failure, such as a
     * missing intent or cache, is only logged.
     */
    public void track(String _event) {
        try {
            String appId;
            int coinId;
            // A recharge may come from a stored cache without an intent, so its ids come from
            // lastCharge's intent when present and otherwise from cache.
            if ( _event.startsWith("recharged_") ) {
                Intent _intent;
                if ( PurchaseObserver.lastCharge != null ) {
                    _intent = PurchaseObserver.lastCharge.intent;
                    appId = _intent.getStringExtra("appId");
                    coinId = _intent.getIntExtra("coinId",-1);
                } else {
                    appId = cache.getAppId();
                    coinId = cache.getCoinId();
                }
            } else {
                appId = intent.getStringExtra("appId");
                coinId = intent.getIntExtra("coinId",-1);
            }
            String payload = appId + "/" + coinId + "/" + _event;
            DebugLog.info("amazon_purchase:"+payload);
            PurchaseTracker.record("amazon_purchase", payload);
        } catch (Exception e ) {
            DebugLog.error("Amazon InApp track error." + e.toString());
        }
    }

    public void setChargeOnly(boolean chargeOnly) {
        this.chargeOnly = chargeOnly;
    }

    /**
     * Detaches the handler so later results are dropped and marks the control so a later start
     * returns at once.
     */
    public void stop() {
        this.state = 3;
        this.handler = null;
    }

    public void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Tells the screen that the purchase request failed with code.
     */
    void sendFailure(ResultCode code) {
        // Posts a Message with code 8256 and the code's ordinal as arg1; it is dropped if no
        // handler is set.
        sendResultMessage(Message.obtain(null, 8256, code.ordinal(), 0));
    }

    ChargeRequest createChargeRequest(PurchaseResponse response) {
        // The request captures the current payment id, intent and both flags at the moment the
        // store response arrives.
        return new ChargeRequest(paymentId, response, intent, chargeOnly, cacheMode);
    }
}
