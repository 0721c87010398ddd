package com.norratro.purchase.amazon;

import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;

/**
 * Told the server's answer to a coin charge. isCurrentBilling is true for the purchase of the
 * screen showing, false for one of an earlier run sent again.
 */
interface PurchaseCallback {
	void onOkResponse(String itemCode, String coinBalance, boolean isCurrentBilling);

	void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, int httpResponseCode, boolean isCurrentBilling);

	void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, boolean isCurrentBilling);

	void onErrorResponse(WebApiRequestType requestType, ApiResultCodes resultCode, String jsonError, boolean isCurrentBilling);
}
