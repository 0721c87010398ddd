package com.norratro.purchase;

import android.content.Context;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.utils.android.AsyncTaskBase;

/**
 * Buys ItemInfoActivity's item with coins: its order, then its purchase, which answers the new
 * balance. The screen shows the purchase under way, then its success, or coin charging when the
 * coins are short. For AmazonPurchaseActivity it only orders the item: the order's id is the
 * payment the coin charge then makes.
 */
class PurchaseTask extends AsyncTaskBase {
	/** The server's code for a balance below the item's price. */
	static final String COINS_SHORT = "P64";

	final PurchaseActivityBase activity;
	final String itemCode;
	String orderId;
	String balance;

	PurchaseTask(ItemInfoActivity activity) {
		this.activity = activity;
		itemCode = activity.itemCode;
	}

	PurchaseTask(AmazonPurchaseActivity activity) {
		this.activity = activity;
		itemCode = activity.itemCode;
	}

	@Override
	protected void onPreExecute() {
		if (activity instanceof ItemInfoActivity) {
			((ItemInfoActivity) activity).showUnderProcess();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Context context = activity.getApplicationContext();
		String accessToken = PurchaseActivityBase.getAccessToken();
		ApiResult result = PurchaseRequests.createOrder(context, accessToken, itemCode);
		if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			orderId = ((ItemResponse) result.getBody()).getOrderId();
			if (activity instanceof ItemInfoActivity) {
				result = PurchaseRequests.purchaseItem(context, accessToken, itemCode, orderId);
				if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
					balance = ((CoinBalanceResponse) result.getBody()).getCoinBalance();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object obj) {
		ApiResult result = (ApiResult) obj;
		if (result.getResultCode() == ApiResultCodes.RESULT_OK && activity instanceof ItemInfoActivity) {
			ItemInfoActivity info = (ItemInfoActivity) activity;
			info.setPaymentId(orderId);
			info.coinBalance = balance;
			info.showSuccess();
		} else if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			activity.setPaymentIdWithContext(orderId);
			((AmazonPurchaseActivity) activity).handler.sendEmptyMessage(1);
		} else if (activity instanceof ItemInfoActivity
				&& COINS_SHORT.equals(PurchaseActivityBase.getErrorCode(result))) {
			((ItemInfoActivity) activity).openChargeCoin();
		} else {
			activity.handleApiError(result);
		}
	}
}
