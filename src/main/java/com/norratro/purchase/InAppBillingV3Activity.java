/*
 * Runs an in-app billing v3 purchase behind a waiting screen that takes no key input. onCreate
 * checks the launch and the caller, reads the isSocial and appId extras, picks the layout and
 * builds a BillingHelper that reports to a BillingResultHandler. runPurchase then starts the
 * helper on a background thread. When the billing flow returns through onActivityResult, the
 * helper sees the result first and a single 60-second ResponseTimeoutTask is scheduled; both
 * finish methods cancel that timer before closing. The isFirst flag survives recreation through
 * the saved state, and in social mode it makes runPurchase first replay a credit purchase with a
 * built intent.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.billing.BillingHelper;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ResourceExtractor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class InAppBillingV3Activity extends PurchaseActivityBase {

	/** Google In-App Billing v3 helper. */
	BillingHelper billing;

	/**
	 * Single-thread scheduler for the response timeout; a new one is made each time a timer
	 * starts, and stopResponseTimer shuts it down.
	 */
	private ScheduledExecutorService responseTimer;

	/**
	 * Guards onActivityResult so only one timeout is scheduled until stopResponseTimer clears the
	 * flag.
	 */
	boolean responseTimerStarted = false;

	/**
	 * True until the activity is recreated: onSaveInstanceState always stores false under
	 * keyIsFirst, and onCreate reads it back with true as the default.
	 */
	boolean isFirst = true;

	/**
	 * Created with the activity, so runnables posted from the purchase thread run on the
	 * activity's thread, where views may be touched.
	 */
	Handler handler = new Handler();

	/**
	 * Read from the isSocial extra in onCreate; it selects the frameless layout, leaves the
	 * progress text alone and enables the replay in runPurchase.
	 */
	boolean isSocial;

	/**
	 * Holds the last non-null dialog returned by onCreateDialog.
	 */
	Dialog dialog = null;

	/**
	 * Show dialog by dialog-id.
	 * 
	 * @param id
	 *            Dialog id.
	 */
	private void showDialogById(int id) {
		showDialog(id);
	}

	/** Stop to wait response. */
	final void stopResponseTimer() {
		// shutdownNow drops a pending ResponseTimeoutTask so it does not run after the activity
		// has chosen its result.
		if (responseTimer != null && !responseTimer.isShutdown()) {
			responseTimer.shutdownNow();
		}
		responseTimerStarted = false;
	}

	@Override
	public String getPagePath() {
		return "purchase/in_app_billing";
	}

	@Override
	public void finishWithCode(int result_code) {
		// The timer is stopped first so the timeout task cannot fire after the result is already
		// set.
		stopResponseTimer();
		super.finishWithCode(result_code);
	}

	@Override
	public void finishWithCodeAndData(int result_code, Intent data) {
		stopResponseTimer();
		super.finishWithCodeAndData(result_code, data);
	}

	/**
	 * Process purchasing.
	 * 
	 * For credit items the resources are extracted first and their directory
	 * is handed to the billing helper together with the intent.
	 * 
	 * @param intent
	 *            Purchase intent.
	 * @param creditItem
	 *            true if the item is a credit item.
	 * @return Result of the billing helper.
	 */
	protected boolean processPurchase(final Intent intent, boolean creditItem) {
		boolean ret = true;

		// Credit items need resources extracted from the store server's game/ path, and the
		// resulting directory goes to the helper with the intent.
		if (true == creditItem) {
			ResourceExtractor.init(this.getApplicationContext());
			String storeServerUrl = UrlBuilder.getStoreServerUrl();
			final String assetDirPath = ResourceExtractor.extractToDir(this.getApplicationContext(), storeServerUrl + "game/", true,
					true);
			ret = billing.handleIntent(intent, assetDirPath);
		} else {
			ret = billing.handleIntent(intent);
		}
		return ret;
	}

	/** Start to purchase item with InApp Billing v3. */
	protected void runPurchase() {
		DebugLog.debug("runPurchase()");

		final Activity activity = this;

		// billing.start runs off the activity's thread; anything that touches views is posted back
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Make dummy intent if already purchased item data exists.
				if (isSocial == true) {
					// Only a recreated social-mode instance replays: the built intent carries the
					// app id and a reason and is processed as a credit item before billing starts.
					if (isFirst == false) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("app_id", getAppId());
								intent.putExtra("reason", "InApp3 already purchased.");
								processPurchase(intent, true);
							}
						});
					}
				}

				try {
					billing.start(activity);
				} catch (RuntimeException e) {
					// A helper that fails to start is reported as an invalid-extra purchase error
					// and the spinner is hidden; the activity stays open.
					ErrorHandler.report(ErrorHandler.toPurchaseError(ErrorCode.EXTRA_INVALD));

					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
						}
					});
				}
			}
		}).start();
	}

	/** Open progress view. */
	protected void showProgress() {
		((ProgressBar) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar"))).setVisibility(View.VISIBLE);
		// Social mode never shows the progress text, so it is left untouched there.
		if (isSocial != true) {
			((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_txt"))).setVisibility(View.VISIBLE);
		}
	}

	/** Close progress view. */
	protected void hideProgress() {
		((ProgressBar) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar"))).setVisibility(View.INVISIBLE);
		if (isSocial != true) {
			((TextView) findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_txt"))).setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Returning true consumes every key event, back included, so no key can leave the waiting
		// screen.
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		showProgress();

		// A null helper short-circuits into the handled branch, so a timer still starts and super
		// is skipped.
		if (null == billing || billing.handleActivityResult(requestCode, resultCode, data) == true) {
			if (responseTimerStarted == false) {
				responseTimerStarted = true;
				// Any earlier executor that is still running is shut down so that at most one
				// timeout is pending.
				if ((responseTimer != null) && (!responseTimer.isShutdown())) {
					responseTimer.shutdownNow();
				}

				try {
					DebugLog.debug("Start response timer.");
					responseTimer = Executors.newSingleThreadScheduledExecutor();
					// If nothing closes the activity within 60 seconds, ResponseTimeoutTask runs
					// once on the timer thread.
					responseTimer.schedule(new ResponseTimeoutTask(this), 60, TimeUnit.SECONDS);
				} catch (Exception e) {
					DebugLog.logException("fial ", e);
				}
			}

			DebugLog.debug("onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.debug("onCreate()");

		if (isValidLaunch(savedInstanceState) == false) {
			DebugLog.error("onCreate() FATAL ERROR OCCURRED! -> finish()");

			finish();
			return;
		}

		if (savedInstanceState != null) {
			isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
		}

		ComponentName callingActivity = getCallingActivity();
		if (callingActivity == null) {
			DebugLog.error("onCreate() FATAL ERROR OCCURRED! -> finish()");

			finish();
			return;
		}
		DebugLog.debug("onCreate() getCallingActivity():" + callingActivity);

		// The result is pending unless ChargeCoinActivity started this screen, and in pending mode
		// the shared error state is reset first.
		boolean isPending = true;
		// this activity is called from "ChargeCoinActivity"
		if (ChargeCoinActivity.class.getName().equals(callingActivity.getClassName())) {
			isPending = false;
		}

		setResultPending(isPending);
		DebugLog.debug("onCreate() isDirectStarted():" + isResultPending());
		if (true == isResultPending()) {
			ErrorHandler.reset();
		}

		isSocial = getIntent().getBooleanExtra("isSocial", false);

		if (isSocial) {
			DebugLog.debug("setContentView : Social");
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait_no_frame"));
		} else {
			DebugLog.debug("setContentView : Console");
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait"));
		}
		// Without an app id, the "appId" extra is required; if it is missing the activity finishes
		// before a helper is created.
		if (getAppId() == null || getAppId().length() == 0) {
			String appId = getIntent().getStringExtra("appId");
			if (appId == null) {
				finish();
				return;
			}
			setAppId(appId);
		}
		try {
			// If the helper cannot be built, the activity finishes and billing stays null.
			billing = BillingHelper.create(this.getApplicationContext(), getAppId(), new BillingResultHandler(this));
		} catch (Exception e) {
			DebugLog.logError("InAppBilling Initialize fail:", e);
			finish();
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog != null) {
			this.dialog = dialog;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		DebugLog.debug("onDestroy()");

		super.onDestroy();
		// billing is nulled in finally even when dispose throws IllegalStateException, so later
		// null checks treat the helper as gone.
		try{
			if (billing != null) {
				billing.dispose();
			}			
		} catch(IllegalStateException e){
			return;
		} finally{
			billing = null;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A restored instance is not the first: it charges what the store already holds.
		outState.putBoolean("keyIsFirst", false);
	}

	@Override
	public void onRestart() {
		DebugLog.debug("onRestart()");
		super.onRestart();
	}

	@Override
	public void onResume() {
		DebugLog.debug("onResume()");
		super.onResume();
	}

}
