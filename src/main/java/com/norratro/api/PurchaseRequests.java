package com.norratro.api;

import android.content.Context;
import android.content.Intent;

import com.norratro.AccessTokenFetcher;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * The purchase API of the store server. Each request posts its parameters and returns the
 * outcome with the parsed body.
 */
public final class PurchaseRequests {
	private PurchaseRequests() {
	}

	static String getApiUrl(String method) {
		return UrlBuilder.getStoreServerUrl() + "game/1.0.0/api/" + method;
	}

	public static ApiResult fetchCoinBalance(Context context, String accessToken) {
		return post(context, WebApiRequestType.COIN_BALANCE, new CoinBalanceResponse(), accessToken);
	}

	public static ApiResult getItemList(Context context, String accessToken) {
		return post(context, WebApiRequestType.ITEM_LIST, new ItemResponse(), accessToken);
	}

	public static ApiResult getItemDetail(Context context, String accessToken, String itemCode) {
		return post(context, WebApiRequestType.ITEM_DETAIL, new ItemResponse(), accessToken, "item_code", itemCode);
	}

	/**
	 * The settlement methods of the store with serviceId, each with its coin amounts.
	 */
	public static ApiResult getChargeOptions(Context context, String accessToken, int serviceId) {
		return post(context, WebApiRequestType.CHARGE_OPTIONS, new ItemResponse(), accessToken,
				"service_id", String.valueOf(serviceId));
	}

	/**
	 * An order for one item; its id is the payment id of the item's purchase.
	 */
	public static ApiResult createOrder(Context context, String accessToken, String itemCode) {
		return post(context, WebApiRequestType.ORDER, new ItemResponse(), accessToken, "item_code", itemCode);
	}

	/**
	 * Buys the ordered item with the user's coins.
	 */
	public static ApiResult purchaseItem(Context context, String accessToken, String itemCode, String orderId) {
		return post(context, WebApiRequestType.ITEM_PURCHASE, new CoinBalanceResponse(), accessToken,
				"item_code", itemCode, "order_id", orderId);
	}

	/**
	 * Credits the coins of a store purchase. The server checks the purchase with the store.
	 *
	 * @param requestId the store's id of the purchase
	 * @param receipt the store's receipt
	 * @param params the store's further purchase data, as JSON
	 * @param recovery true for a purchase of an earlier run, sent again
	 */
	public static ApiResult chargeCoin(Context context, String accessToken, int coinId, String settlementType,
			String requestId, String receipt, String params, boolean recovery) {
		return post(context, WebApiRequestType.COIN_CHARGE, new CoinBalanceResponse(), accessToken,
				"coin_id", String.valueOf(coinId), "settlement_type", settlementType, "request_id", requestId,
				"receipt", receipt, "params", params, "recovery", recovery ? "1" : "0");
	}

	/**
	 * As chargeCoin, then buys the item of the order paymentId with the coins.
	 */
	public static ApiResult chargeCoinWithItem(Context context, String accessToken, String itemCode, int coinId,
			String paymentId, String settlementType, String requestId, String receipt, String params, boolean recovery) {
		return post(context, WebApiRequestType.COIN_CHARGE_WITH_ITEM, new CoinBalanceResponse(), accessToken,
				"item_code", itemCode, "order_id", paymentId, "coin_id", String.valueOf(coinId),
				"settlement_type", settlementType, "request_id", requestId, "receipt", receipt, "params", params,
				"recovery", recovery ? "1" : "0");
	}

	/**
	 * As chargeCoin for the user signed in to the platform (social purchases carry no access
	 * token): the token is fetched with the platform's login cookies, which gameDir, the store's
	 * game address, shares. Blocking; not on the main thread.
	 */
	public static ApiResult chargeCoinFromDir(Context context, String appId, int coinId, String settlementType,
			String requestId, String receipt, String params, String gameDir) {
		String accessToken = null;
		try {
			accessToken = AccessTokenFetcher.fetchAccessToken();
		} catch (Exception e) {
			DebugLog.warn("chargeCoinFromDir " + appId + " " + gameDir, e);
		}
		return chargeCoin(context, accessToken, coinId, settlementType, requestId, receipt, params, false);
	}

	/**
	 * Credits the coin of a purchase screen's request ("coinId", "settlementType", "accessToken"),
	 * paid with the store's token: for a social purchase (gameDir set) through chargeCoinFromDir.
	 */
	public static ApiResult chargePaidCoin(Context context, Intent request, String appId, String gameDir, String token) {
		int coinId = request.getIntExtra("coinId", -1);
		String settlementType = request.getStringExtra("settlementType");
		String params = new JSONObject(Collections.singletonMap("purchaseToken", token)).toString();
		if (gameDir != null) {
			return chargeCoinFromDir(context, appId, coinId, settlementType, token, token, params, gameDir);
		}
		return chargeCoin(context, request.getStringExtra("accessToken"), coinId, settlementType, token, token, params,
				false);
	}

	/**
	 * @param params the access token, then name and value pairs
	 */
	static ApiResult post(Context context, WebApiRequestType type, ApiResponse body, String... params) {
		ApiResult result = new ApiResult();
		result.setRequestType(type);
		if (params[0] == null || params[0].length() == 0) {
			result.setResultCode(ApiResultCodes.ACCESS_TOKEN_ERROR);
			return result;
		}
		HttpConnection http = new HttpConnection(0);
		http.setTimeout(-1);
		http.setContext(context);
		http.setRequest(getApiUrl(type.method), HttpConnection.METHOD_POST, 2, 0);
		http.addKey("access_token");
		http.addValue(params[0]);
		for (int i = 1; i + 1 < params.length; i += 2) {
			if (params[i + 1] == null) {
				result.setResultCode(ApiResultCodes.PARAMETER_ERROR);
				return result;
			}
			http.addKey(params[i]);
			http.addValue(params[i + 1]);
		}
		http.execute();
		int status = http.getResponseCode();
		result.setHttpStatusCode(status);
		if (status < 0) {
			result.setResultCode(ApiResultCodes.NETWORK_NOT_CONNECTED);
		} else if (status / 100 == 4) {
			result.setResultCode(ApiResultCodes.HTTP_CLIENT_ERROR);
		} else if (status / 100 == 5) {
			result.setResultCode(ApiResultCodes.HTTP_SERVER_ERROR);
		} else if (status / 100 != 2) {
			result.setResultCode(ApiResultCodes.HTTP_OTHER_RESPONSE_CODE);
		} else {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			while (http.getChunkLength() > 0) {
				data.write(http.getChunk(), 0, http.getChunkLength());
				if (http.nextChunk() != 0) {
					break;
				}
			}
			try {
				JSONObject json = new JSONObject(data.toString("UTF-8"));
				body.setJson(json);
				result.setJson(json);
				result.setBody(body);
				result.setResultCode("ok".equals(json.optString("stat"))
						? ApiResultCodes.RESULT_OK : ApiResultCodes.JSON_RESULT_ERROR);
			} catch (JSONException | java.io.UnsupportedEncodingException e) {
				result.setResultCode(ApiResultCodes.JSON_ERROR_OTHERS);
			}
		}
		DebugLog.debug("PurchaseRequests " + type + " " + result.getResultCode());
		return result;
	}
}
