package com.norratro.minerva.billing;

import com.norratro.GgeeSession;
import com.norratro.PaymentCallback;
import com.norratro.PaymentRequest;

/**
 * SDKの購入処理を要求するクラスです.
 */
public class PurchaseConnection {

	/** 購入結果を受け取るコールバックです. */
	private PaymentCallback callback;

	/** 購入を要求するキーです. */
	private String requestKey;

	public void setCallback(final PaymentCallback callback) {
		this.callback = callback;
	}

	public void setRequestKey(final String requestKey) {
		this.requestKey = requestKey;
	}

	/**
	 * @return the platform's access token the purchase is made with; none before a login
	 */
	public String getAccessToken() {
		return null;
	}

	/**
	 * 処理を要求します.
	 * 
	 * @param action 300:購入
	 */
	public void requestAction(final int action) {
		if (action == 300) {
			// The SDK reads the request's item code as the access token, its return URL as the item
			// to open and its price as the icon directory. The action code is also the request
			// code of the purchase screen, whose result MinervaActivity hands back to GgeeSession.
			PaymentRequest request = new PaymentRequest(getAccessToken());
			request.setReturnUrl(this.requestKey);
			request.setPrice("icons/");
			request.setCallback(this.callback);
			GgeeSession.getInstance().startPurchase(request, action);
		}
	}
}
