package com.norratro.utils.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.norratro.config.ServiceManager;
import com.norratro.utils.HttpRequest;

import org.json.JSONObject;

/**
 * Fetches this device's PayPal token from the payment server.
 */
public class DeviceTokenFetcher {
	ProgressDialog dialog;

	/**
	 * Blocking: call it off the main thread. A wait dialog with message shows meanwhile.
	 * @return the token, or "" when none came
	 */
	public String fetch(Handler handler, final Context context, final String message) {
		handler.post(new Runnable() {
			public void run() {
				dialog = ProgressDialog.show(context, null, message);
			}
		});
		String token = "";
		HttpRequest request = new HttpRequest(context, ServiceManager.getInstance().getServerAddress()
				+ "api/paypal.getDeviceToken?imei=" + DeviceInfo.getImei(context), null, null, "GET");
		try {
			if (request.execute("TEXT") == 0) {
				token = new JSONObject(request.getResponse()).getString("deviceToken");
			}
		} catch (Exception e) {
		}
		handler.post(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		return token;
	}
}
