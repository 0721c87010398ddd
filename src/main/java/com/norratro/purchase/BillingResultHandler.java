package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;
import com.norratro.purchase.billing.BillingHelper;
import com.norratro.purchase.google.PurchaseGoogleUtil;

/**
 * Takes BillingHelper's messages to the in-app billing screen: once set up the purchase runs; a
 * charged purchase ends the screen with its balance, a canceled one cancels, and an error shows
 * its dialog.
 */
class BillingResultHandler extends Handler {
	final InAppBillingV3Activity activity;

	BillingResultHandler(InAppBillingV3Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BillingHelper.MSG_SETUP_FINISHED:
			activity.showProgress();
			activity.runPurchase();
			break;
		case BillingHelper.MSG_PURCHASE_SUCCEEDED:
			activity.stopResponseTimer();
			activity.finishPurchase(new Intent().putExtra("coinBalance", msg.getData().getString("coinBalance")),
					msg.getData().getString("paymentId"));
			break;
		case BillingHelper.MSG_PURCHASE_FAILED:
			activity.stopResponseTimer();
			if (msg.arg1 == BillingHelper.RESPONSE_USER_CANCELED) {
				activity.finishWithCode(Activity.RESULT_CANCELED);
			} else {
				ErrorHandler.report(PurchaseGoogleUtil.toErrorCode(msg.arg1));
				activity.hideProgress();
				activity.showDialog(1206);
			}
			break;
		case BillingHelper.MSG_CHARGE_ERROR:
			activity.stopResponseTimer();
			ErrorHandler.report(ErrorHandler.toErrorCode(WebApiRequestType.fromCode(msg.arg2), ApiResultCodes.fromCode(msg.arg1)));
			activity.hideProgress();
			activity.showDialog(1206);
			break;
		default:
			break;
		}
	}
}
