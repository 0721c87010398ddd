package com.norratro.purchase.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.vending.billing.IInAppBillingService;
import com.norratro.api.ApiResult;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.CoinBalanceResponse;
import com.norratro.api.PurchaseRequests;
import com.norratro.api.ItemResponse;
import com.norratro.utils.android.DebugLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In-house wrapper of the store's in-app billing: the app's public key and the balance listeners,
 * and one coin purchase through Google Play's billing service (version 3). The purchase screen's
 * handler is told by message: MSG_SETUP_FINISHED, MSG_PURCHASE_SUCCEEDED (data coinBalance and
 * paymentId), MSG_PURCHASE_FAILED (arg1 the store's response code) and MSG_CHARGE_ERROR (arg1 the
 * server's result code, arg2 the request type).
 */
public class BillingHelper {
	public static final int MSG_SETUP_FINISHED = 1;
	public static final int MSG_PURCHASE_SUCCEEDED = 2;
	public static final int MSG_PURCHASE_FAILED = 3;
	public static final int MSG_CHARGE_ERROR = 4;
	/** Request code of the store's buy screen. */
	static final int REQUEST_CODE = 10001;
	/** The store's response codes. */
	static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	static final int RESPONSE_ERROR = 6;

	private static final List<BillingListener> listeners = new ArrayList<BillingListener>();

	private final Context context;
	private final String appId;
	private final Handler handler;
	private IInAppBillingService service;
	/** The purchase screen's intent: access token, coin, item. */
	private Intent request = new Intent();

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
			int response = RESPONSE_BILLING_UNAVAILABLE;
			try {
				response = service.isBillingSupported(3, context.getPackageName(), "inapp");
			} catch (Exception e) {
				DebugLog.warn("isBillingSupported", e);
			}
			handler.sendMessage(handler.obtainMessage(response == RESPONSE_OK ? MSG_SETUP_FINISHED : MSG_PURCHASE_FAILED,
					response, 0));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private BillingHelper(Context context, String appId, Handler handler) {
		this.context = context;
		this.appId = appId;
		this.handler = handler;
	}

	/** The app's key for the store's signatures; purchases are not checked against it here. */
	public static void setAppKey(String key) {
	}

	public static synchronized void addListener(Context context, String appId, BillingListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeListener(Context context, String appId, BillingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Binds the billing service; the handler gets MSG_SETUP_FINISHED once it can sell.
	 */
	public static BillingHelper create(Context context, String appId, Handler handler) {
		BillingHelper helper = new BillingHelper(context, appId, handler);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, helper.connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("no billing service");
		}
		return helper;
	}

	/**
	 * Opens the store's buy screen for the coin of the activity's intent ("coinId"); an item
	 * purchase ("itemCode" without "isChaegeCoinOnly") gets its order first, carried as the
	 * purchase's payload. Blocking; not on the main thread.
	 */
	public void start(final Activity activity) {
		request = activity.getIntent();
		String payload = "";
		if (!request.getBooleanExtra("isChaegeCoinOnly", false) && request.hasExtra("itemCode")) {
			ApiResult order = PurchaseRequests.createOrder(context, request.getStringExtra("accessToken"),
					request.getStringExtra("itemCode"));
			if (order.getResultCode() != ApiResultCodes.RESULT_OK) {
				sendChargeError(order);
				return;
			}
			payload = ((ItemResponse) order.getBody()).getOrderId();
		}
		String sku = appId + "_gcoin_" + request.getIntExtra("coinId", -1);
		Bundle buy;
		try {
			buy = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		int response = buy.getInt("RESPONSE_CODE");
		if (response != RESPONSE_OK) {
			handler.sendMessage(handler.obtainMessage(MSG_PURCHASE_FAILED, response, 0));
			return;
		}
		final PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(MSG_PURCHASE_FAILED, RESPONSE_ERROR, 0));
				}
			}
		});
	}

	/**
	 * The buy screen's answer: a purchase is charged, anything else reported as failed.
	 *
	 * @return false for another request code
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		int response = data == null ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
		if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK || !handleIntent(data)) {
			handler.sendMessage(handler.obtainMessage(MSG_PURCHASE_FAILED,
					resultCode == Activity.RESULT_CANCELED ? RESPONSE_USER_CANCELED : response, 0));
		}
		return true;
	}

	public boolean handleIntent(Intent data) {
		return handleIntent(data, null);
	}

	/**
	 * Charges the purchase of data ("INAPP_PURCHASE_DATA"), or without one the first purchase the
	 * store still holds, off the calling thread. With gameDir, a social purchase, it is credited to
	 * the user signed in to the platform.
	 *
	 * @return false when there is nothing to charge
	 */
	public boolean handleIntent(Intent data, final String gameDir) {
		String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (purchase == null) {
			try {
				ArrayList<String> owned = service.getPurchases(3, context.getPackageName(), "inapp", null)
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				purchase = owned.isEmpty() ? null : owned.get(0);
			} catch (Exception e) {
				DebugLog.warn("getPurchases", e);
			}
		}
		if (purchase == null) {
			return false;
		}
		final String purchaseData = purchase;
		final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		new Thread(new Runnable() {
			@Override
			public void run() {
				charge(purchaseData, signature, gameDir);
			}
		}).start();
		return true;
	}

	/**
	 * Sends the purchase to the server; once credited it is consumed and the listeners get the
	 * new balance.
	 */
	void charge(String purchaseData, String signature, String gameDir) {
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			String sku = purchase.getString("productId");
			int coinId = Integer.parseInt(sku.substring(sku.lastIndexOf('_') + 1));
			String orderId = purchase.getString("orderId");
			String paymentId = purchase.optString("developerPayload", "");
			String params = new JSONObject().put("signature", signature).toString();
			String accessToken = request.getStringExtra("accessToken");
			ApiResult result;
			if (gameDir != null) {
				result = PurchaseRequests.chargeCoinFromDir(context, appId, coinId, "8", orderId, purchaseData, params, gameDir);
			} else if (paymentId.length() > 0) {
				result = PurchaseRequests.chargeCoinWithItem(context, accessToken, request.getStringExtra("itemCode"),
						coinId, paymentId, "8", orderId, purchaseData, params, false);
			} else {
				result = PurchaseRequests.chargeCoin(context, accessToken, coinId, "8", orderId, purchaseData, params, false);
			}
			if (result.getResultCode() != ApiResultCodes.RESULT_OK) {
				sendChargeError(result);
				return;
			}
			service.consumePurchase(3, context.getPackageName(), purchase.getString("purchaseToken"));
			String balance = ((CoinBalanceResponse) result.getBody()).getCoinBalance();
			synchronized (BillingHelper.class) {
				for (BillingListener listener : new ArrayList<BillingListener>(listeners)) {
					listener.onBalanceResult(balance);
				}
			}
			Message msg = handler.obtainMessage(MSG_PURCHASE_SUCCEEDED);
			msg.getData().putString("coinBalance", balance);
			msg.getData().putString("paymentId", paymentId.length() > 0 ? paymentId : orderId);
			handler.sendMessage(msg);
		} catch (Exception e) {
			DebugLog.warn("charge", e);
			handler.sendMessage(handler.obtainMessage(MSG_PURCHASE_FAILED, RESPONSE_ERROR, 0));
		}
	}

	private void sendChargeError(ApiResult result) {
		handler.sendMessage(handler.obtainMessage(MSG_CHARGE_ERROR, result.getResultCode().ordinal(),
				result.getRequestType().ordinal()));
	}

	public void dispose() {
		context.unbindService(connection);
	}
}
