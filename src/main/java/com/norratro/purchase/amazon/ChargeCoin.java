/*
 * Sends one successful store purchase to the coin server and reports the outcome through a
 * PurchaseCallback. start runs runWebApi on a new thread or on the caller's thread; runWebApi
 * checks the intent's extras, derives the coin id from the receipt's SKU and decides whether this
 * is the current billing by comparing payment ids. Ordinary requests use chargeCoin or
 * chargeCoinWithItem and jacket requests use chargeCoinFromDir, and each path ends by calling
 * sendOkResponse or sendErrorResponse.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.content.Intent;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.WebApiRequestType;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.PurchaseNotifier;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ResourceExtractor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeCoin {

    private final Context context;
	private final PurchaseCallback callback;
	/**
	 * Payment id of the purchase currently shown on screen, or "" when the control had no handler;
	 * it is compared with the request's own paymentId.
	 */
	private final String paymentId;

	final ChargeRequest request;
	
	public ChargeCoin(final Context context, final PurchaseCallback callback, final String paymentId, ChargeRequest request) {
		this.context = context;
		this.callback = callback;
		this.paymentId = paymentId;

		this.request = request;
	}
	
	/**
	 * Missing access token, payment id, settlement type or SKU are each reported as errors with
	 * isCurrentBilling false, since the comparison has not yet run.
	 */
	private void runWebApi(Intent purchaseData) {
		JSONObject params = new JSONObject();
		ApiResult webApiResult = new ApiResult();
		// Starts as OTHER_ERROR so that any exception caught below reports that code.
		webApiResult.setResultCode(ApiResultCodes.OTHER_ERROR);
		DebugLog.info("runGgeeWebApi()");

		boolean isCurrentBilling = false;
		try {
			final String accessToken = purchaseData.getStringExtra("accessToken");
			if (null == accessToken) {
				webApiResult.setResultCode(ApiResultCodes.ACCESS_TOKEN_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}

			String pImtId = request.paymentId;
			if ( null == pImtId || 0 == pImtId.length() ) {
				webApiResult.setResultCode(ApiResultCodes.PARAMETER_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}
			
			final String settlementType = purchaseData.getStringExtra("settlementType");
			if (null == settlementType) {
				webApiResult.setResultCode(ApiResultCodes.PARAMETER_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}

            PurchaseResponse response = request.response;

			String requestId = response.getRequestId();
            // The whole PurchaseResponse's string form is sent as the receipt.
            String receipt = response.toString();

			String skuOrg = response.getReceipt().getSku();
			// Strips the "appId_gcoin_" prefix, e.g. "abc_gcoin_5" with appId "abc" gives "5" and
			// coinId 5; appId is read as a regular expression, and a non-numeric rest throws and
			// is reported as OTHER_ERROR.
			String sku = skuOrg.replaceAll((purchaseData.getStringExtra("appId"))+"_gcoin_","");
			if (null == sku || 0 == sku.length()) {
				webApiResult.setResultCode(ApiResultCodes.PARAMETER_ERROR);
				sendErrorResponse(webApiResult, false);
				return;
			}
			int coinId = Integer.parseInt(sku);
			
			final String itemCode;

			// ユーザID以降をJSONObject（params）にスタック
            params.put("userId", response.getUserId() );
            params.put("purchaseToken", response.getReceipt().getPurchaseToken() );
			
			DebugLog.info("paymentId in the current purchase: " + paymentId);
			DebugLog.info("paymentId in the purchase data: " + pImtId);
            // True only when this request belongs to the purchase on screen; the callback then
            // posts messages and the charge calls pass false as their last argument.
            isCurrentBilling = (pImtId.equals(paymentId));
			DebugLog.info("isCurrentBilling=" + isCurrentBilling);


			boolean isChargeCoinOnly = request.isChargeCoinOnly();

			DebugLog.info("isChargeCoinOnly:" + isChargeCoinOnly);
			if (isChargeCoinOnly) {
				// A coin-only charge has no item code, and success is reported with itemCode null.
				itemCode = null;
			} else {
				itemCode = purchaseData.getStringExtra("itemCode");
				// アプリ内アイテム利用の際でアイテムコードの指定がない場合
				if (null == itemCode) {
					webApiResult.setResultCode(ApiResultCodes.PARAMETER_ERROR);
					sendErrorResponse(webApiResult, isCurrentBilling);
					return;
				}
			}

			if (!request.isJacket()) {
				if (!isCurrentBilling) {
					if (isChargeCoinOnly) {
						// A recharge of an earlier purchase passes true as the last argument and
						// reports success with an empty balance.
						webApiResult = PurchaseRequests.chargeCoin(context, accessToken, coinId, settlementType, requestId, receipt, params.toString(), true);
					} else {
						webApiResult = PurchaseRequests.chargeCoinWithItem(context, accessToken, itemCode, coinId, pImtId, settlementType, requestId, receipt, params.toString(), true);
					}
					if (ApiResultCodes.RESULT_OK == webApiResult.getResultCode()) {
						sendOkResponse(itemCode,"",isCurrentBilling);
						return;
					}
				} else {
					if (isChargeCoinOnly) {
						webApiResult = PurchaseRequests.chargeCoin(context, accessToken, coinId, settlementType, requestId, receipt, params.toString(), false);
					} else {
						webApiResult = PurchaseRequests.chargeCoinWithItem(context, accessToken, itemCode, coinId, pImtId, settlementType, requestId, receipt, params.toString(), false);
					}

					if (ApiResultCodes.RESULT_OK == webApiResult.getResultCode()) {
						String coinBalance = "";
						if( !isChargeCoinOnly ) {
                            // For an item purchase on screen, success clears the pending state
                            // first; if the balance fetch then fails, success is still reported
                            // with an empty balance.
                            PurchaseObserver.lastCharge = null;
                            AmazonPurchaseActivity.pendingPurchase = false;
                            context.deleteFile("AIA.bin");
                            webApiResult = PurchaseRequests.fetchCoinBalance(
                                    context,
                                    accessToken);
                            if (ApiResultCodes.RESULT_OK == webApiResult.getResultCode()) {
                                coinBalance = ((CoinBalanceResponse) webApiResult.getBody()).getCoinBalance();
                            }
						}
						sendOkResponse(itemCode,coinBalance,isCurrentBilling);
						return;
					}
				}
			} else {
				// Jacket requests first extract the store's game resources, then charge from the
				// install directory without an access token.
				String appId = purchaseData.getStringExtra("appId");
				ResourceExtractor.init(context);
	              String installDir = ResourceExtractor.extractToDir(context,
	                      UrlBuilder.getStoreServerUrl() + "game/", true, true);
	            webApiResult = PurchaseRequests.chargeCoinFromDir(context, appId, coinId, settlementType, requestId, receipt, params.toString(), installDir);
				if (ApiResultCodes.RESULT_OK == webApiResult.getResultCode()) {
					DebugLog.info("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
					
					sendOkResponse(itemCode,"",isCurrentBilling);
					return;
				}
			}
		} catch (final Exception e) {
			webApiResult.setResultCode(ApiResultCodes.OTHER_ERROR);
		}
		sendErrorResponse(webApiResult, isCurrentBilling);
	}
	

	/**
	 * HTTP errors are reported with their status code, JSON errors with the body's error code (""
	 * without a body), and all other codes alone; a JSONException while reading the code is
	 * reported as OTHER_ERROR.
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

	/**
	 * The success notification is shown before the callback runs, on the same thread.
	 */
	private void sendOkResponse(String itemCode,String coinBalance, boolean isCurrentBilling) {
        DebugLog.info("sendOkResponse()");
		// チャージ申し込み完了の通知を発報
		PurchaseNotifier.showChargeSuccessNotification(context);
		callback.onOkResponse(itemCode,coinBalance,isCurrentBilling);
	}
	
	/**
	 * Always returns RESULT_OK, even before the charge has run; the real result arrives only
	 * through the callback.
	 */
	public ResultCode start(boolean showNotification) {

		if (showNotification) {
			new Thread() {
				public void run() {
					DebugLog.info("threadId:" + this.getId());
					runWebApi(request.intent);
				}
			}.start();
		} else {
			runWebApi(request.intent);
		}
		return ResultCode.RESULT_OK;
	}

}
