package com.norratro.purchase;

import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.PurchaseResponse;
import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.purchase.amazon.ResultCode;

/**
 * Takes Amazon's answer to the purchase of the version 2 purchase screen: a paid purchase is
 * credited on the server and ends the screen with the balance; an unpaid one, or a refused charge,
 * shows its error.
 */
class AmazonPurchaseListener implements PurchasingListener {
	final AmazonIAPV2Activity activity;

	AmazonPurchaseListener(AmazonIAPV2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
			ErrorHandler.report(ErrorHandler.createResultError(ResultCode.RESULT_ERROR));
			activity.hideProgressBar();
			activity.showDialog(1206);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ApiResult result = AmazonIAPV2Activity.purchaseManager.charge(response.getReceipt());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.getResultCode() == ApiResultCodes.RESULT_OK) {
							activity.finishPurchase(new Intent().putExtra("coinBalance",
									((CoinBalanceResponse) result.getBody()).getCoinBalance()), response.getReceipt().getReceiptId());
						} else {
							activity.hideProgressBar();
							activity.handleApiError(result);
						}
					}
				});
			}
		}).start();
	}
}
