/*
 * Puts one payment's social purchase page on screen and acts on the messages the page sends back.
 * onCreate reads the intent's extras, lays a centered spinner over a full-screen
 * SocialPurchaseWebView and starts it on the purchase page with those extras as post data. The
 * page then drives the screen through the handler, and results of screens opened during the
 * purchase go to PurchaseController.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;
import com.norratro.sns.JacketView;
import com.norratro.utils.android.DebugLog;

/**
 * The social purchase page of one payment (extras paymentId, appId, price). The page starts a
 * coin purchase through the bridge and closes the screen, handing back its returnUrl.
 */
public class SocialWebPurchaseActivity extends Activity {
	SocialPurchaseWebView webView;
	String paymentId;
	String appId;

	/**
	 * Made while the activity is constructed on the main thread, so messages are handled there and
	 * may call finish and loadUrl.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.debug("SocialWebPurchaseActivity message:" + msg.what);
			switch (msg.what) {
			case 458754:
				// Amazon's store charges through Amazon ("D"), the others through Google ("8").
				String settlementType = "Amazon Appstore".equals(ServiceManager.getInstance().getMarketName()) ? "D" : "8";
				// msg.arg1 goes to the controller unchanged.
				PurchaseController.getInstance().startSocialGamePurchase(paymentId, msg.arg1, settlementType, appId);
				break;
			case 458755:
				// The page's URL in msg.obj is handed back to the caller with RESULT_OK.
				setResult(RESULT_OK, new Intent().putExtra("returnUrl", (String) msg.obj));
				finish();
				break;
			case JacketView.MSG_VIEW_REMOVE:
				finish();
				break;
			case 458757:
				webView.loadUrl((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		paymentId = intent.getStringExtra("paymentId");
		appId = intent.getStringExtra("appId");
		String price = intent.getStringExtra("price");
		RelativeLayout layout = new RelativeLayout(this);
		webView = new SocialPurchaseWebView(this);
		layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ProgressBar progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar, params);
		setContentView(layout);
		// Values are joined without URL encoding, so a missing extra is sent as the text null.
		String postData = "paymentId=" + paymentId + "&appId=" + appId + "&price=" + price;
		// The view gets the handler to send the page's events, and the spinner.
		webView.set(handler, appId, postData, UrlBuilder.getJacketViewUrl() + "purchase/socialPurchase.html", progressBar);
		webView.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PurchaseController controller = PurchaseController.getInstance();
		// Without a controller instance, the result is dropped.
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
}
