package com.norratro.api;

import android.content.Context;

import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.HttpConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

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
		return post(context, "coin.getBalance", new CoinBalanceResponse(), accessToken);
	}

	/**
	 * @param params the access token, then name and value pairs
	 */
	static ApiResult post(Context context, String method, ApiResponse body, String... params) {
		ApiResult result = new ApiResult();
		if (params[0] == null || params[0].length() == 0) {
			result.setResultCode(ApiResultCodes.ACCESS_TOKEN_ERROR);
			return result;
		}
		HttpConnection http = new HttpConnection(0);
		http.setTimeout(-1);
		http.setContext(context);
		http.setRequest(getApiUrl(method), HttpConnection.METHOD_POST, 2, 0);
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
		DebugLog.debug("PurchaseRequests " + method + " " + result.getResultCode());
		return result;
	}
}
