package com.norratro.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

class MyCardPurchaseActivity$1 implements Runnable {

	final MyCardPurchaseActivity this$0;
	final Activity val$activity;

	MyCardPurchaseActivity$1(MyCardPurchaseActivity mycardpurchaseactivity, Activity activity) {
		this$0 = mycardpurchaseactivity;
		val$activity = activity;
	}

	public void run() {
		// Only a recreated social-mode instance posts the dialog-closed callback with id 0.
		if(this$0.isSocial && !this$0.isFirst) {
			(new Handler(Looper.getMainLooper())).post(new Runnable() {
	public void run() {
                        this$0.onDialogClosed(0);
	}
			}
);
		}
		// This runs on a worker thread, so the error dialog is posted to the main looper.
		try {
			this$0.purchaseFlow.start(val$activity);
		}
		catch(RuntimeException e) {
			ErrorHandler.setError(ErrorHandler.createError(ErrorCode.EXTRA_INVALD));
			(new Handler(Looper.getMainLooper())).post(new Runnable() {

			public void run() {
                        // エラー表示をする
                        this$0.showDialog(1006);
			}


			}
);
		}
	}


}
