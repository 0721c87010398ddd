package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.amazon.EventSender;
import com.norratro.purchase.amazon.PurchaseManager;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ResourceExtractor;

/**
 * AmazonIAPV2を呼び出すためのバインドするActivity
 */
public class AmazonIAPV2Activity extends PurchaseActivityBase {

	/** 画面ON/OFFかどうかを保持する */
	private static boolean screenOn = true;

	/** PurchaseManagerインスタンス */
	static PurchaseManager purchaseManager;

	/** SOCIAL連携させるとき用 */
	private boolean isSocial;

	/** 最初のインスタンスかどうか */
	boolean isFirst = true;

	/** ダイアログ表示用ハンドラー */
	Handler handler = new Handler();

	/**
	 * The base class receives this path; each purchase screen returns its own value.
	 */
	@Override
	public String getPagePath() {
		return "purchase/amazonv2";
	}

	/**
	 * 指定ダイアログを表示します<br>
	 * <br>
	 * 
	 * @param dialogId
	 */
	private void showDialogById(int dialogId) {
		// 表示
		showDialog(dialogId);
	}

	/**
	 * ダイアログの表示後、閉じたときのコールバックです<br>
	 * <br>
	 * 
	 * @param dialogId
	 *            dialog ID
	 */
	public void onDialogClosed(int dialogId) {
		finishWithCode(dialogId);
	}

	public void onPurchaseResult(int activity_result, final Intent data) {
		finishWithCodeAndData(activity_result, data);
	}

	/**
	 * 購入処理を開始します
	 */
	protected void runPurchase() {
		Logger.debug("runPurchase");

		// 非同期処理でプロセス開始する
		new Thread(new Runnable() {
			public void run() {
				// On a recreated instance, releasePurchase and the dialog-closed callback with id 0 are
				// queued on the main thread. This thread does not wait for them, so they may run
				// before or after startPurchase begins.
				if (!isFirst) {
					handler.post(new Runnable() {
						public void run() {
							releasePurchase();
							onDialogClosed(0);
						}
					});
				}
				try {
					// startPurchase runs off the main thread. A RuntimeException records
					// EXTRA_INVALD and posts dialog 1006 through the handler, which was created
					// with the activity on the main thread.
					purchaseManager.startPurchase(AmazonIAPV2Activity.this, new AmazonPurchaseListener(
							AmazonIAPV2Activity.this));

				} catch (RuntimeException e) {
					ErrorHandler.setError(ErrorHandler.createError(ErrorCode.EXTRA_INVALD));
					handler.post(new Runnable() {
						public void run() {
							showDialogById(1006);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * プログレスダイアログを消す
	 */
	protected void hideProgressBar() {
		((ProgressBar) this.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar"))).setVisibility(ProgressBar.INVISIBLE);
		// Only the console layout's text label is hidden; in social mode it is left untouched.
		if (!isSocial) {
			((TextView) this.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_progressbar_txt"))).setVisibility(TextView.INVISIBLE);
		}
	}

	/**
	 * Consuming every key, including Back, keeps the user on the wait screen while the purchase
	 * runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// キー入力はすべて無視する
		return true;
	}

	/**
	 * onCreateの処理です<br>
	 * <br>
	 * コンテンツビューをセットし、レイアウトを表示します。またSavedInstanceStateの内容をもとに各種処理を継続します。
	 * 
	 * @param savedInstanceState
	 *            保存された記録
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.debug("onCreate()");

		// 親クラス呼び出し
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView below, so the inflated layout uses it.
		if (ItemListActivity.alive) {
			setTheme(GgeeSession.getInstance().getResourceId("R.style.ggee_DialogStyleNoTranslucent"));
		}

		// 準備処理実行
		if (isValidLaunch(savedInstanceState) == false) {
			// 初期化段階で強制終了要請があればそのプロセスも終了する
			Logger.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
			return;
		}

		// 最初の起動のときは当クラスは何もしない
		if (null != savedInstanceState) {
			// システム復旧時などで2度目の表示となるときは次のように
			isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
		}

		// 表示するView
		isSocial = getIntent().getBooleanExtra("isSocial", false);
		// isSocial is kept in a field because hideProgressBar reads it later.
		if (isSocial) {
			Logger.info("setContentView : Social");
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait_no_frame"));
		}
		else {
			Logger.info("setContentView : Console");
			setContentView(GgeeSession.getInstance().getResourceId("R.layout.ggee_purchase_wait"));
		}

		// 呼び出し関係を取得
		ComponentName calling = getCallingActivity();
		Logger.debug("onCreate() getCallingActivity():" + calling);
		if (null == calling) {
			// どのコンポーネントからも呼び出されない場合はありえない挙動のため終了
			Logger.debug("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
			return;
		}

		// ChargeCoinActivity以外から呼び出されたときダイレクトに起動されたとする
		boolean isDirect = !ChargeCoinActivity.class.getName().equals(calling.getClassName());
		// Any caller other than ChargeCoinActivity counts as a direct start. That clears
		// ErrorHandler, so an earlier result is not carried over.
		setResultPending(isDirect);
		Logger.debug("onCreate() isDirectStarted():" + isResultPending());

		// ダイレクトスタートの場合は初期化する
		if (isResultPending()) {
			ErrorHandler.reset();
		}

		// アプリケーションIDを取得する
		if (getAppId() == null || getAppId().length() == 0) {
			// IntentのextraからappIdを取得する
			String appId = this.getIntent().getStringExtra("appId");
			// Only a missing extra ends the activity; an empty string is accepted as the app id.
			if (null == appId) {
				// 失敗したら終了
				finish();
				return;
			}
			setAppId(appId);
		}

		// PurchaseManagerを取得する
		purchaseManager = PurchaseManager.getInstance(this.getApplicationContext());

		// 決済処理の準備をする
		boolean isOK = false;
		if (isSocial) {
			// ResourceExtractor is initialized before extractToDir. The social base path is the store
			// server URL followed by "game/".
			ResourceExtractor.init(getApplicationContext());
			String basePath = ResourceExtractor.extractToDir(getApplicationContext(), UrlBuilder.getStoreServerUrl() + "game/", true, true);    
			isOK = purchaseManager.prepare(this.getIntent(), basePath);
		}
		else {
			isOK = purchaseManager.prepare(this.getIntent());
		}
		// On a failed prepare the error dialog is shown and runPurchase is never called.
		if (isOK == false) {
			// 準備に失敗したのでエラーダイアログを表示する
			ErrorHandler.setError(ErrorHandler.createError(ErrorCode.EXTRA_INVALD));
			showDialog(1006);
		}
		else {
			// 購入プロセス開始
			runPurchase();
		}

	}

	/**
	 * onDestroyの処理です<br>
	 * <br>
	 * 
	 */
	@Override
	public void onDestroy() {
		Logger.debug("onDestroy()");

		// 親クラス呼び出し
		super.onDestroy();

		// purchaseManager is static, so it can be non-null here even when this instance finished
		// before getInstance.
		if (purchaseManager != null) {
			// PurchaseManagerの後処理
			purchaseManager.release();
		}
	}

	/**
	 * onPauseの処理です
	 */
	@Override
	public void onPause() {
		Logger.info("onPause()");

		// 親クラス呼び出し
		super.onPause();
	}

	/**
	 * onRestartの処理です<br>
	 * <br>
	 * ロックアウトされたときの復帰対応やイベント送信処理を定義します。
	 */
	@Override
	public void onRestart() {
		Logger.debug("onRestart()");

		// 親クラス呼び出し
		super.onRestart();
		// 画面ON時のみ処理
		if (screenOn) {
			// screenOn holds the value from the last onStop. After the screen was turned off, no
			// event is sent and no dialog is shown.
			EventSender
					.send(EventSender.createEvent(0,
							5));
			showDialogById(1206);
		}
	}

	/**
	 * onResumeの処理です
	 */
	@Override
	public void onResume() {

		Logger.debug("onResume()");

		// 親クラス呼び出し
		super.onResume();

	}

	/**
	 * Activityの状態を保存する<br>
	 * <br>
	 * Activityを一時停止状態にする前に、その状態を保存します。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// 自クラス処理
		Logger.debug("onSaveInstanceState() BUNDLE_KEY_IS_FIRST SET false");
		// Every saved state marks the next instance as not first. onCreate defaults to true, so
		// only a fresh launch has isFirst true.
		outState.putBoolean("keyIsFirst", false);
	}

	/**
	 * onStopの処理です<br>
	 * <br>
	 * スクリーンがOFFになったパターンを判別します
	 */
	@Override
	protected void onStop() {
		Logger.info("onStop()");

		// 親クラス呼び出し
		super.onStop();

		// 画面状態を取得する
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Static, so the value is shared across instances and read by the next onRestart.
		screenOn = pm.isScreenOn();

		Logger.info("screen on:" + screenOn);
	}

}
