package com.norratro.purchase.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norratro.api.PurchaseRequests;
import com.norratro.purchase.MyCardPurchaseListener;

import standin.MyCardService;

/**
 * One coin purchase paid with MyCard, for the MyCard purchase screen: the coin of its intent
 * ("coinId", "settlementType", and "accessToken" or, for a social purchase, the store's game
 * address) is paid on MyCard's payment page and then credited to the user on the server. The
 * screen's listener is told the outcome.
 */
public final class PurchaseFlow {
	private final Context context;
	private final String appId;
	private final MyCardPurchaseListener listener;
	private Intent request;
	private String gameDir;

	private PurchaseFlow(Context context, Intent request, String appId, MyCardPurchaseListener listener) {
		this.context = context;
		this.request = request;
		this.appId = appId;
		this.listener = listener;
	}

	/** The purchase of the coin of activity's intent. */
	public static PurchaseFlow create(Context context, Activity activity, String appId, MyCardPurchaseListener listener) {
		return new PurchaseFlow(context, activity.getIntent(), appId, listener);
	}

	/**
	 * Makes the purchase a social one, credited to the user signed in to the platform.
	 *
	 * @param gameDir the store's game address, whose login cookies sign the user in
	 * @return false without a coin to buy
	 */
	public boolean prepare(Intent data, String gameDir) {
		request = data;
		this.gameDir = gameDir;
		return data.getIntExtra("coinId", -1) != -1;
	}

	/**
	 * Pays on MyCard's page over activity, then credits the paid coin. Blocking; not on the main
	 * thread.
	 */
	public void start(Activity activity) {
		int coinId = request.getIntExtra("coinId", -1);
		String trade = MyCardService.purchase(activity, appId + "_gcoin_" + coinId);
		if (trade == null) {
			listener.onPurchaseResult(null, null);
			return;
		}
		listener.onPurchaseResult(PurchaseRequests.chargePaidCoin(context, request, appId, gameDir, trade), trade);
	}
}
