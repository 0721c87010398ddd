package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN: Google Play's in-app billing service (version 3), which can't be had here, as
 * BillingHelper binds it: the binder of any connection stands for this in-process service. Its
 * buy screen (buyScreenResult) answers unpaid, "user canceled", unless a test has called pay();
 * a paid purchase stays owned until consumed, and its token is entered in
 * standin.PurchaseEndpoints.PAID for the stand-in server's check.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	class Stub implements IInAppBillingService {
		private static final Stub SERVICE = new Stub();
		/** Owned purchases: token to purchase data. */
		private static final Map<String, String> OWNED = new ConcurrentHashMap<String, String>();
		private static Intent lastBuy;
		private static boolean paid;

		public static IInAppBillingService asInterface(IBinder binder) {
			return SERVICE;
		}

		/** The next purchase on the buy screen is paid. */
		public static void pay() {
			paid = true;
		}

		/**
		 * What the buy screen of the last getBuyIntent hands back: RESPONSE_CODE 1 (user canceled),
		 * or after pay() 0 with the purchase data and its signature.
		 */
		public static Intent buyScreenResult() throws JSONException {
			Intent result = new Intent();
			if (!paid) {
				return result.putExtra("RESPONSE_CODE", 1);
			}
			paid = false;
			String token = UUID.randomUUID().toString();
			String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", lastBuy.getStringExtra("packageName"))
					.put("productId", lastBuy.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0).put("developerPayload", lastBuy.getStringExtra("payload"))
					.put("purchaseToken", token).toString();
			OWNED.put(token, data);
			standin.PurchaseEndpoints.PAID.add(token);
			return result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", "standin");
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion <= 3 && "inapp".equals(type) ? 0 : 3;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			lastBuy = new Intent("com.android.vending.billing.PURCHASE").putExtra("packageName", packageName)
					.putExtra("sku", sku).putExtra("payload", developerPayload);
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					android.app.ActivityThread.currentApplication(), 0, lastBuy, 0));
			return bundle;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(OWNED.values()));
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return OWNED.remove(purchaseToken) != null ? 0 : 8;
		}
	}
}
