/*
 * Loads an item's detail and then the coin balance in the background. It hands both to
 * ItemInfoActivity only when both requests succeed; otherwise the activity handles the failing
 * result.
 */
package com.norratro.purchase;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.item.ItemDetail;
import com.norratro.utils.android.AsyncTaskBase;

import org.json.JSONException;

/**
 * Loads the item's detail and the coin balance, then ItemInfoActivity shows them; a failed
 * request shows its error instead.
 */
class ItemInfoTask extends AsyncTaskBase {
	final ItemInfoActivity activity;
	ItemDetail item;
	String balance;

	ItemInfoTask(ItemInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ApiResult result = PurchaseRequests.getItemDetail(activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(), activity.itemCode);
		if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			try {
				item = ((ItemResponse) result.getBody()).getItemDetail();
				// The balance result replaces the item result, so a failed balance read is the one
				// that gets reported.
				result = PurchaseRequests.fetchCoinBalance(activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());
			} catch (JSONException e) {
				// A detail that cannot be parsed marks the item result as JSON_ERROR_OTHERS and
				// skips the balance read.
				result.setResultCode(ApiResultCodes.JSON_ERROR_OTHERS);
			}
			if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
				balance = ((CoinBalanceResponse) result.getBody()).getCoinBalance();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (((ApiResult) result).getResultCode() == ApiResultCodes.RESULT_OK) {
			// item and balance stay in the task until here, so the activity only ever gets them
			// together.
			activity.itemInfo = item;
			activity.coinBalance = balance;
			activity.showItemInfoView();
		} else {
			activity.handleApiError((ApiResult) result);
		}
	}
}
