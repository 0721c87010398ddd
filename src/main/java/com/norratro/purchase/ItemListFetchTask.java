/*
 * Loads the purchasable items and then the coin balance in the background, and gives both to
 * ItemListActivity; the first failing result goes to its error handling instead. loadItems is the
 * step ItemListParseTask replaces, so that it reads the items from JSON it is given.
 */
package com.norratro.purchase;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseItem;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.utils.android.AsyncTaskBase;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Loads the item list and the coin balance, then ItemListActivity shows them; a failed request
 * shows its error instead.
 */
class ItemListFetchTask extends AsyncTaskBase {
	final ItemListActivity activity;
	ArrayList<PurchaseItem> items;
	String balance;

	ItemListFetchTask(ItemListActivity activity) {
		this.activity = activity;
	}

	void start() {
		// Runs with no parameters, which this version's loadItems ignores.
		executeTask();
	}

	/**
	 * Fills items from the server.
	 */
	ApiResult loadItems(Object[] params) throws JSONException {
		ApiResult result = PurchaseRequests.getItemList(activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());
		if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			items = ((ItemResponse) result.getBody()).getItems();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ApiResult result;
		try {
			result = loadItems(params);
		} catch (JSONException e) {
			// A parse failure needs a fresh result, because loadItems threw before it could return
			// one.
			result = new ApiResult();
			result.setResultCode(ApiResultCodes.JSON_ERROR_OTHERS);
		}
		if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			// The balance result replaces the list result, so a balance failure is the one
			// reported.
			result = PurchaseRequests.fetchCoinBalance(activity.getApplicationContext(), PurchaseActivityBase.getAccessToken());
			if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
				balance = ((CoinBalanceResponse) result.getBody()).getCoinBalance();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (((ApiResult) result).getResultCode() == ApiResultCodes.RESULT_OK) {
			// Items and balance reach the activity only when both steps succeeded.
			activity.items = items;
			activity.balance = balance;
			activity.initViews();
		} else {
			activity.handleApiError((ApiResult) result);
		}
	}
}
