package com.norratro.purchase.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.norratro.api.ApiResult;
import com.norratro.api.PurchaseRequests;

/**
 * Amazon in-app purchasing (version 2) for the purchase screen: one coin of the screen's intent
 * ("coinId", "settlementType", "appId", and "accessToken" or, for a social purchase, the store's
 * game address) is bought through Amazon and, once paid, credited to the user on the server.
 */
public final class PurchaseManager {
	private static PurchaseManager instance;

	private final Context context;
	private Intent request;
	private String gameDir;

	private PurchaseManager(Context context) {
		this.context = context;
	}

	public static synchronized PurchaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new PurchaseManager(context.getApplicationContext());
		}
		return instance;
	}

	public boolean prepare(Intent data) {
		return prepare(data, null);
	}

	/**
	 * @param gameDir for a social purchase, the store's game address, whose login cookies sign the
	 *            user in; else null
	 * @return false without a coin to buy
	 */
	public boolean prepare(Intent data, String gameDir) {
		request = data;
		this.gameDir = gameDir;
		return data.getIntExtra("coinId", -1) != -1;
	}

	/**
	 * Asks Amazon for the purchase of the coin; its answer goes to listener on the main thread.
	 */
	public void startPurchase(Activity activity, PurchasingListener listener) {
		PurchasingService.registerListener(activity.getApplicationContext(), listener);
		PurchasingService.purchase(request.getStringExtra("appId") + "_gcoin_" + request.getIntExtra("coinId", -1));
	}

	/**
	 * Credits the coin of the paid purchase of receipt. Blocking; not on the main thread.
	 */
	public ApiResult charge(Receipt receipt) {
		return PurchaseRequests.chargePaidCoin(context, request, request.getStringExtra("appId"), gameDir,
				receipt.getReceiptId());
	}

	/** Forgets the screen's purchase. */
	public void release() {
		request = null;
		gameDir = null;
	}
}
