package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.UUID;

/**
 * STAND-IN: Amazon in-app purchasing (version 2), which can't be had here. The answer to a
 * purchase goes to the registered listener on the main thread. It answers unpaid (FAILED) unless a
 * test has called pay(); a paid purchase's receipt id is entered in standin.PurchaseEndpoints.PAID
 * for the stand-in server's check.
 */
public final class PurchasingService {
	private static PurchasingListener listener;
	private static boolean paid;

	private PurchasingService() {
	}

	/** The next purchase is paid. */
	public static void pay() {
		paid = true;
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void purchase(String sku) {
		Receipt receipt = null;
		if (paid) {
			paid = false;
			receipt = new Receipt(sku + "." + UUID.randomUUID());
			standin.PurchaseEndpoints.PAID.add(receipt.getReceiptId());
		}
		final PurchaseResponse response = new PurchaseResponse(receipt);
		final PurchasingListener answerTo = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				answerTo.onPurchaseResponse(response);
			}
		});
	}
}
