/*
 * Loads the store's settlement methods and coin amounts with a single request, using the access
 * token and service id, and gives them to ChargeCoinActivity. A failed or unparsable answer goes
 * to its error handling.
 */
package com.norratro.purchase;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.model.CoinOption;
import com.norratro.model.SettlementOption;
import com.norratro.utils.android.AsyncTaskBase;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Loads the settlement methods and their coin amounts for the store, then ChargeCoinActivity
 * shows them; a failed request shows its error instead.
 */
class ItemLoadTask extends AsyncTaskBase {
	final ChargeCoinActivity activity;
	ArrayList<SettlementOption> settlements;
	ArrayList<ArrayList<CoinOption>> coins;

	ItemLoadTask(ChargeCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ApiResult result = PurchaseRequests.getChargeOptions(activity.getApplicationContext(),
				PurchaseActivityBase.getAccessToken(), PurchaseActivityBase.getServiceId());
		if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
			try {
				settlements = ((ItemResponse) result.getBody()).getSettlementOptions();
				coins = ((ItemResponse) result.getBody()).getCoinOptions();
			} catch (JSONException e) {
				// Either list may fail to parse, so settlements can be set while coins is not.
				// Neither reaches the activity, because the result is no longer RESULT_OK.
				result.setResultCode(ApiResultCodes.JSON_ERROR_OTHERS);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (((ApiResult) result).getResultCode() == ApiResultCodes.RESULT_OK) {
			// Both lists replace the activity's own before initViews runs.
			activity.chargeOptions = settlements;
			activity.coinOptions = coins;
			activity.initViews();
		} else {
			activity.handleApiError((ApiResult) result);
		}
	}
}
