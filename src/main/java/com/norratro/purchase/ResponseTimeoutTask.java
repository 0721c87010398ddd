package com.norratro.purchase;

/**
 * Runs when the billing's answer is overdue: the in-app billing screen shows the time-out error.
 */
class ResponseTimeoutTask implements Runnable {
	final InAppBillingV3Activity activity;

	ResponseTimeoutTask(InAppBillingV3Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				ErrorHandler.report(ErrorHandler.createError(ErrorCode.BILLING_TIME_OUT));
				activity.hideProgress();
				activity.showDialog(1003);
			}
		});
	}
}
