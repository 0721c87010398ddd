package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;

import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;

/**
 * Takes the MyCard purchase's outcome to its screen, on the main thread: a credited purchase ends
 * the screen with the balance, an unpaid one is canceled, and a refused charge shows its error.
 */
public class MyCardPurchaseListener {
	final MyCardPurchaseActivity activity;

	MyCardPurchaseListener(MyCardPurchaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param result the server's answer to the charge, or null when the purchase was not paid
	 * @param paymentId the paid trade's number
	 */
	public void onPurchaseResult(final ApiResult result, final String paymentId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					activity.onPurchaseResult(Activity.RESULT_CANCELED, null);
				} else if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
					activity.finishPurchase(new Intent().putExtra("coinBalance",
							((CoinBalanceResponse) result.getBody()).getCoinBalance()), paymentId);
				} else {
					activity.hideProgressBar();
					activity.handleApiError(result);
				}
			}
		});
	}
}
