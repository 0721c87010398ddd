/*
 * Runs a MyCard purchase behind a wait screen that must be started for a result. onCreate checks
 * the launch, restores isFirst, requires a calling activity, and clears ErrorHandler when the
 * caller is not ChargeCoinActivity. It then chooses the social or console layout, resolves the
 * appId, builds the PurchaseFlow with a MyCardPurchaseListener, prepares it and starts it on a
 * worker thread through PurchaseFlowStarter. Results come back through onPurchaseResult or
 * onDialogClosed, and both finish the activity with a code.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.config.ResourceHelper;
import com.norratro.config.UrlBuilder;
import com.norratro.purchase.mycard.PurchaseFlow;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ResourceExtractor;

/**
 * MyCardPurchaseActivity側のActivity<br>
 * 
 */
public final class MyCardPurchaseActivity extends PurchaseActivityBase {

	/** 最初のインスタンスかどうか */
	boolean isFirst = true;

	/** SOCIAL連携させるとき用 */
	boolean isSocial;
	
	/** 購入処理開始したかどうか */
	boolean purchaseStarted = false;
	
	/** 決済フロー */
	PurchaseFlow purchaseFlow;
	
	/** ダイアログ */
	private Dialog dialog = null;

	/**
	 * Starts the purchase flow; a flow that can't start shows the error dialog.
	 */
	static class PurchaseFlowStarter implements Runnable {

		/**
		 * The owner supplies isSocial, isFirst and purchaseFlow and receives the callbacks; the
		 * activity is only handed to start.
		 */
		final MyCardPurchaseActivity owner;
		final Activity activity;

		PurchaseFlowStarter(MyCardPurchaseActivity owner, Activity activity) {
			this.owner = owner;
			this.activity = activity;
		}

		public void run() {
			// On a recreated social instance, a dialog-closed callback with id 0 is posted to the
			// main thread. The worker does not wait for it, so start still runs.
			if(owner.isSocial && !owner.isFirst) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						owner.onDialogClosed(0);
					}
				});
			}
			try {
				owner.purchaseFlow.start(activity);
			}
			catch(RuntimeException e) {
				// A RuntimeException from start records EXTRA_INVALD. Error dialog 1006 is posted
				// to the main looper because this code runs on the worker thread.
				ErrorHandler.setError(ErrorHandler.createError(ErrorCode.EXTRA_INVALD));
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					public void run() {
						// エラー表示をする
						owner.showDialog(1006);
					}
				});
			}
		}
	}
	
	@Override
	public String getPagePath() {
		return "purchase/mycard_billing";
	}

    /**
     * ダイアログの表示後、閉じたときのコールバックです<br><br>
     * @param dialogId dialog ID
     */
    public void onDialogClosed(int dialogId) {
        finishWithCode(dialogId);
    }
    
    public void onPurchaseResult(int activity_result, final Intent data) {
    	finishWithCodeAndData(activity_result, data);
    }
    
    /**
     * 決済フローを準備する
     * 
     * @return boolean 可否
     */
    protected boolean prepare(final Intent data, boolean social) {
		boolean prepared = true;
		// A non-social launch returns true without calling purchaseFlow.prepare at all.
		if(social) {
			ResourceExtractor.init(this.getApplicationContext());
			String basePath = ResourceExtractor.extractToDir(this.getApplicationContext(), UrlBuilder.getStoreServerUrl() + "game/", true, true); 
			// ResourceExtractor must be initialized before extractToDir. The base path is the store
			// server URL followed by "game/".
			prepared = purchaseFlow.prepare(data, basePath);
		}

		return prepared;
	}
    
    /** 購入処理を開始します */
	protected void runPurchase() {
		// The flow starts on its own thread, so onCreate returns without waiting for the purchase
		// to begin.
		Logger.info("runPurchase()");
		
		// 非同期処理で購入プロセス開始する
		new Thread(new PurchaseFlowStarter(this, this)).start();
	} 

	/** 
	 * プログレスダイアログを消す
	 */
    protected void hideProgressBar() {
    	((ProgressBar)this.findViewById(ResourceHelper.getInstance().getResourceId("id", "ggee_progressbar"))).setVisibility(ProgressBar.INVISIBLE);
    	// In social mode only the progress bar is hidden; the text view stays as it is.
    	if(!isSocial) {
    		((TextView)this.findViewById(ResourceHelper.getInstance().getResourceId("id", "ggee_progressbar_txt"))).setVisibility(TextView.INVISIBLE);
    	}
    }

	/**
	 * Returning true consumes every key event, including Back, so the screen ends only through the
	 * purchase or dialog callbacks.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// キー入力はすべて無視する
		return true;
	}
	
    /**
     * onCreateの処理です<br><br>
     * コンテンツビューをセットし、レイアウトを表示します。またSavedInstanceStateの内容をもとに各種処理を継続します。
     * @param savedInstanceState 保存された記録
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, and isValidLaunch then checks the same saved bundle.
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        
		// 準備処理実行
		if (isValidLaunch(savedInstanceState) == false) {
			// 初期化段階で強制終了要請があればそのプロセスも終了する
			Logger.e("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
			return;
		}
		
		// 最初の起動のときは当クラスは何もしない
		if (null != savedInstanceState) {
			// システム復旧時などで2度目の表示となるときは次のように
			isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
		}
		
		// 呼び出し関係を取得
		ComponentName calling = this.getCallingActivity();
		
		// getCallingActivity is null when the activity was not started for a result, so there
		// would be no caller to receive the code.
		if (null == calling) { 
			// どのコンポーネントからも呼び出されない場合はありえない挙動のため終了
			Logger.e("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
			return;
		}
		
		Logger.info("onCreate() getCallingActivity():" + calling);
		
		// ChargeCoinActivity以外から呼び出されたときダイレクトに起動されたとする
		boolean isDirect = !ChargeCoinActivity.class.getName().equals(calling.getClassName());
		// Callers other than ChargeCoinActivity count as direct starts and clear ErrorHandler.
		setResultPending(isDirect);
		Logger.info("onCreate() isDirectStarted():" + isResultPending());
		
		// ダイレクトスタートの場合は初期化する
		if (isResultPending()) {
			ErrorHandler.reset();
		}
		
		// HTML連携の場合
		isSocial = this.getIntent().getBooleanExtra("isSocial", false);
		
		// 表示するView
		if(isSocial) {
			Logger.info("setContentView : Social");
			setContentView(ResourceHelper.getInstance().getResourceId("layout", "ggee_purchase_wait_no_frame"));
		}
		else {
			Logger.info("setContentView : Console");
			setContentView(ResourceHelper.getInstance().getResourceId("layout", "ggee_purchase_wait"));
		}
		
		// アプリケーションIDを取得する
		if (getAppId() == null || getAppId().length() == 0) {
			// IntentのextraからappIdを取得する
			String appId = this.getIntent().getStringExtra("appId");
			// The extra is read only when the base class has no appId yet; without it the activity
			// finishes before any flow is created.
			if (null == appId) {
				// 失敗したら終了
				finish();
				return;
			}
			setAppId(appId);
		}
		
		// 決済フローを初期化
		purchaseFlow = PurchaseFlow.create(getApplicationContext(),this, getAppId(), new MyCardPurchaseListener(this));

		// 決済フローの準備をする
		prepare(this.getIntent(), isSocial);
		
		// 購入プロセス開始
		runPurchase();
    }

	@Override
	public Dialog onCreateDialog(int id) {
		// A non-null dialog from the base class is kept in dialog; a null result leaves the
		// earlier one in place.
		final Dialog builtDialog = super.onCreateDialog(id);
		if(builtDialog != null) {
			dialog = builtDialog;
		}
		return builtDialog;
	}

	/**
     * onDestroyの処理です<br><br>
     */
    @Override
	public void onDestroy() {
        Logger.info("onDestroy()");

        // 親クラス呼び出し
        super.onDestroy();
    }

    /**
     * onRestartの処理です
     */
    @Override
	public void onRestart() {
        Logger.info("onRestart()");

        // 親クラス呼び出し
        super.onRestart();
    }

    /**
     * onResumeの処理です
     */
    @Override
	public void onResume() {

        Logger.info("onResume()");

        // 親クラス呼び出し
        super.onResume();

        // 決済処理中の場合はここでダイアログ処理を行う
        if(purchaseStarted) {
        	// While purchaseStarted is true, each resume finishes with -1, the value of
        	// Activity.RESULT_OK.
        	onDialogClosed(-1);
        }
    }
}
