/*
 * Replays a ChargeCache, read back from storage, against the coin server; it is the recharge
 * counterpart of ChargeCoin. start runs runWebApi either on a ChargeCoinCacheThread or on the
 * caller's thread. runWebApi takes every parameter from the cache instead of an intent and reports
 * every outcome with isCurrentBilling false, so the callback only tracks recharge events and posts
 * nothing to the screen.
 */
package com.norratro.purchase.amazon;

import android.content.Context;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.WebApiRequestType;
import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.PurchaseNotifier;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ResourceExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCoinCache {

    private final Context context;
	private final PurchaseCallback callback;

    private final ChargeCache cache;

	public ChargeCoinCache(final Context context, final PurchaseCallback callback, ChargeCache cache) {
		this.context = context;
		this.callback = callback;
        this.cache = cache;
	}

    /**
     * Token and settlement type are the only fields checked before the call; a null request id,
     * receipt or user id is sent as it is.
     */
    final void runWebApi() {

		JSONObject params = new JSONObject();
		ApiResult webApiResult = new ApiResult();
		webApiResult.setResultCode(ApiResultCodes.OTHER_ERROR);
		DebugLog.info("runGgeeWebApi()");
		try {
			String accessToken = cache.getAccessToken();
			if (null == accessToken) {
				webApiResult.setResultCode(ApiResultCodes.ACCESS_TOKEN_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}


			String settlementType = cache.getSettlementType();
			if (null == settlementType) {
				webApiResult.setResultCode(ApiResultCodes.PARAMETER_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}

			String requestId = cache.getRequestId();
			String receipt = cache.getReceipt();
			// The coin id is stored in the cache, so no SKU parsing is needed here, unlike
			// ChargeCoin.
			int coinId = cache.getCoinId();


            params.put("userId", cache.getUserId() );
            params.put("purchaseToken", cache.getPurchaseToken() );

			boolean isJacket = cache.isJacket();
			if (!isJacket) {
                // Service ids 11 and 12 charge with the cached item code and payment id; every
                // other service id charges coins only, and both pass true as their last argument.
                if( ServiceManager.getInstance().getServiceId() == 11 || ServiceManager.getInstance().getServiceId() == 12 ) {
                    String itemCode = cache.getItemCode();
                    String paymentId = cache.getPaymentId();
                    webApiResult = PurchaseRequests.chargeCoinWithItem(context, accessToken, itemCode, coinId, paymentId, settlementType, requestId, receipt, params.toString(), true);
                } else {
                    webApiResult = PurchaseRequests.chargeCoin(context, accessToken, coinId, settlementType, requestId, receipt, params.toString(), true);
                }
			} else {
				// Jacket caches are charged from the extracted game resources under the cached
				// appId, without the access token.
				String appId = cache.getAppId();
				ResourceExtractor.init(context);
	              String installDir = ResourceExtractor.extractToDir(context,
	                      UrlBuilder.getStoreServerUrl() + "game/", true, true);
	            webApiResult = PurchaseRequests.chargeCoinFromDir(context, appId, coinId, settlementType, requestId, receipt, params.toString(), installDir);
			}

			// Success is reported with an empty item code and balance, since a replayed charge has
			// nothing to show on screen.
			if (ApiResultCodes.RESULT_OK == webApiResult.getResultCode()) {
				String itemCode = "";
				String coinBalance = "";
				sendOkResponse(itemCode,coinBalance,false);
				return;
			}
		} catch (final Exception e) {
			webApiResult.setResultCode(ApiResultCodes.OTHER_ERROR);
		}
        sendErrorResponse(webApiResult, false);
    }

    /**
     * Same error mapping as ChargeCoin: HTTP codes carry the status, JSON errors the body's code,
     * and a JSONException becomes OTHER_ERROR.
     */
    private void sendErrorResponse(ApiResult webApiResult, boolean isCurrentBilling) {
        DebugLog.info("sendErrorResponse()");
        final WebApiRequestType webApiRequestType = webApiResult.getRequestType();
        final ApiResultCodes webApiResultCode = webApiResult.getResultCode();
        if (ApiResultCodes.HTTP_CLIENT_ERROR    == webApiResultCode
                || ApiResultCodes.HTTP_SERVER_ERROR    == webApiResultCode
                || ApiResultCodes.HTTP_OTHER_RESPONSE_CODE == webApiResultCode) {
            callback.onErrorResponse(webApiRequestType, webApiResultCode, webApiResult.getHttpStatusCode(), isCurrentBilling);
        } else if (ApiResultCodes.JSON_RESULT_ERROR == webApiResultCode) {
            try {
                String error = "";
                if( webApiResult.getBody() != null ) {
                    error = webApiResult.getBody().getCode();
                }
                callback.onErrorResponse(webApiRequestType, webApiResultCode, error, isCurrentBilling);
            } catch (JSONException e) {
                callback.onErrorResponse(webApiRequestType, ApiResultCodes.OTHER_ERROR, isCurrentBilling);
            }
        } else {
            callback.onErrorResponse(webApiRequestType, webApiResultCode, isCurrentBilling);
        }
    }

    private void sendOkResponse(String itemCode,String coinBalance, boolean isCurrentBilling) {
        DebugLog.info("sendOkResponse()");
        // チャージ申し込み完了の通知を発報
        PurchaseNotifier.showChargeSuccessNotification(context);
        callback.onOkResponse(itemCode,coinBalance,isCurrentBilling);
    }

	/**
	 * Always returns RESULT_OK; with showNotification false the callback has already fired by the
	 * time start returns.
	 */
	public ResultCode start(boolean showNotification) {

		if (showNotification) {
            new ChargeCoinCacheThread(this).start();
		} else {
			runWebApi();
		}
		return ResultCode.RESULT_OK;
	}
}
