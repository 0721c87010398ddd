/*
 * Runs an Amazon in-app coin purchase as a wait-screen activity that must be started for a result,
 * with an optional item purchase after the coin charge. onCreate checks the launch, decides
 * result-pending mode from the calling activity, reads the parameters with extractData, then calls
 * runPurchase. runPurchase either starts the charge at once through handler message 1 (coin-only,
 * with a random dummy payment id) or runs PurchaseTask. AmazonInAppControl reports back through
 * the shared handler: on success it records tracking and finishes with the coin balance, and on
 * errors it reports them and shows dialogs. Dialogs raised while paused wait in pendingDialogId
 * until onResume. The static methods resume an interrupted charge from PurchaseObserver.lastCharge
 * or from the "AIA.bin" cache file.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.norratro.GgeeSession;
import com.norratro.purchase.amazon.AmazonInAppControl;
import com.norratro.purchase.amazon.PurchaseObserver;
import com.norratro.purchase.amazon.ResultCode;
import com.norratro.purchase.amazon.ChargeCache;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.PurchaseTracker;
import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;

import java.security.SecureRandom;

/**
 * 課金（コイン購入＋アイテム購入）処理に関するアクションを定義するクラスです。
 */
public class AmazonPurchaseActivity extends PurchaseActivityBase
{

    /**
     * Read from the intent. When true, no itemCode is required, a dummy payment id is used, and
     * success skips item tracking.
     */
    protected boolean isChargeCoinOnly = false;

    /**
     * True only between onResume and onPause. showDialogIfActive reads it to decide whether to
     * show a dialog now or defer it.
     */
    protected boolean isActive = false;

    /**
     * -1 means no deferred dialog. Otherwise it holds the id of the last dialog requested while
     * inactive, because each later deferred request overwrites the earlier one.
     */
    protected int pendingDialogId = -1;

    /**
     * Kept as the raw string and parsed only on success. A parse result of -1 is tracked as 0.
     */
    protected String coinQuantity;

    protected String itemCoinQuantity;

    /**
     * -1 when the intent has no itemId extra. It is passed to item tracking unchecked.
     */
    protected int itemId;

    protected String itemCode;

    protected String settlementType;

    protected int coinId;

    /**
     * Created in runPurchase, so it stays null if onCreate finishes early. onDestroy checks for
     * that before calling stop.
     */
    protected AmazonInAppControl purchaseHelper;

    /**
     * restartPurchase replays PurchaseObserver.lastCharge only while this is true and lastCharge
     * is non-null.
     */
    public static boolean pendingPurchase = false;
    
    protected Intent requestIntent;

    /**
     * 保留中の購入を再開
     */
    public static void restartPurchase(Context context)
    {
        // Both conditions are needed. A true flag with a null lastCharge still falls through to
        // the cache path.
        if(pendingPurchase && (PurchaseObserver.lastCharge != null))
        {
        	AmazonInAppControl control = new AmazonInAppControl(context); 
            control.runChargeCoin ( PurchaseObserver.lastCharge, false);
        }
        else
        {
            // This also runs when nothing is pending, so a leftover cache file is retried on each
            // call.
            restoreFromCache(context);
        }
    }

    /**
     * トランザクションキャッシュ取得
     */
    public static void restoreFromCache(Context context)
    {
        // ファイル存在チェック
        if(context.getFileStreamPath( "AIA.bin").exists())
        {
        	final AmazonInAppControl control = new AmazonInAppControl(context); 
        	// loadCache can return null. In that case no charge is run and the call ends silently.
        	ChargeCache cache = control.loadCache();
            
            if(null != cache)
            {
                // キャッシュされた内容で課金処理を実行
                control.runChargeCoinCache ( cache, false);
            }
        }
    }

    @Override
    public String getPagePath() {
        return "purchase/amazon";
    }
    
    @Override
    public void finishWithCode(int resultCode)
    {
        super.finishWithCode( resultCode);
    }

    @Override
    public void finishWithCodeAndData(int resultCode, Intent data)
    {
        super.finishWithCodeAndData( resultCode, data);
    }
    

    /**
     * Intentから課金処理に必要なパラメータを抜き出す。
     * 
     * @param intent
     *            呼び出し元から渡されたIntentオブジェクト
     * 
     * @return true:成功 false:失敗
     */
    protected boolean extractData(final Intent intent)
    {
        // パラメータ抽出
        if(isResultPending()) {
            // Token and service id are read and required only in result-pending mode. An empty
            // token or a missing serviceId (default -1) fails extraction.
            this.setAccessToken( intent.getStringExtra( "accessToken"));
            this.setServiceId( intent.getIntExtra( "serviceId", -1));

            if(this.getAccessToken() == null || this.getAccessToken().length() == 0 || (-1 == this.getServiceId())) {
                DebugLog.error( "extractData() Some extracted data is empty.");
                return false;
            }
        }

        // coinId is mandatory in every mode. Without it (default -1) the else branch returns
        // false.
        int coinId = intent.getIntExtra( "coinId", -1);
        
        if(-1 != coinId) {
            this.coinId = coinId;
            
            this.isChargeCoinOnly = intent.getBooleanExtra( "isChaegeCoinOnly", false);
            
            if(!isChargeCoinOnly) {
                // itemCode is needed only when an item is bought after the coin charge.
                String itemCode = intent.getStringExtra( "itemCode");
                if(itemCode == null || itemCode.length() == 0) {
                    return false;
                }
                
                this.itemCode = itemCode;
            }

            // settlementType and appId are required in both modes, and either one empty fails
            // extraction.
            String settlementType = intent.getStringExtra( "settlementType");
            
            if(settlementType == null || settlementType.length() == 0) {
                return false;
            }
            
            this.settlementType = settlementType;

            this.setAppId( intent.getStringExtra( "appId"));

            if(this.getAppId() == null || this.getAppId().length() == 0) {
                DebugLog.error( "Extracted app id is empty.");
                return false;
            }
            
            // These three values are optional and unchecked. A missing quantity stays null until
            // parseCoinValue handles it on success.
            this.itemCoinQuantity = intent.getStringExtra( "itemCoinQuantity");
            this.coinQuantity = intent.getStringExtra( "coinQuantity");
            this.itemId = intent.getIntExtra( "itemId", -1);

            // Kept for runPurchase, which hands it to AmazonInAppControl.
            this.requestIntent = intent;
            
            DebugLog.debug( "extractData() mCoinId:" + this.coinId + " mSettlementType:" + this.settlementType
                    + " mItemCode:" + this.itemCode + " mIsChargeCoinOnly:" + this.isChargeCoinOnly
                    + " mItemCoinQuantity:" + this.itemCoinQuantity + " mCoinQuantity:" + this.coinQuantity
                    + " mItemId:" + this.itemId);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 課金の処理を実行させる
     */
    protected void runPurchase()
    {
        DebugLog.debug( "runPurchase()");

        // The helper is built before either branch so that startPurchaseFlow, reached through
        // message 1, has it ready.
        purchaseHelper = new AmazonInAppControl( this, requestIntent);

        if(isChargeCoinOnly)
        {
            // コインのみ購入時はダミーの決済IDを設定して課金を開始する
            purchaseHelper.setChargeOnly( true);

            // nextLong can be negative, so the id may read like "dummy-8123". It only needs to be
            // unique per run.
            final long dummyPaymentId = new SecureRandom().nextLong();
            DebugLog.debug( "runPurchase() dummyPaymentId:" + dummyPaymentId);
            this.setPaymentIdWithContext( "dummy" + Long.toString( dummyPaymentId));

            // The handler is created with the no-argument constructor during construction on the
            // main thread, so message 1 runs startPurchaseFlow later on that thread's looper.
            handler.sendMessage( handler.obtainMessage( 1, null));
        }
        else
        {
        	// The non-coin-only path leaves starting the charge to PurchaseTask, which is given
        	// this activity.
        	PurchaseTask task = new PurchaseTask( this); 
            task.execute();
        }
    }

    /**
     * 非同期処理のハンドラ
     */
    protected final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // Any exception thrown in the switch is turned into an EXTRA_INVALD report and dialog
            // 1206, so a malformed message never crashes the activity.
            try
            {
                DebugLog.debug( "AmazonInAppControl result code:" + msg.what);
                
                // msg.what values other than 1, 8196, 8256 and 16385 fall through the switch with
                // no effect.
                switch (msg.what)
                {
                // 課金開始
                case 1:
                    startPurchaseFlow();

                    break;

                // 課金正常終了
                case 8196:
                    DebugLog.debug ( "MSG_BILLING_SUCCEED");
                    
                    // A -1 parse result is tracked as 0. For example, a coinQuantity string that
                    // parseCoinValue rejects is recorded as a 0-coin charge.
                    int coinQuantity = PurchaseNotifier.parseCoinValue( AmazonPurchaseActivity.this.coinQuantity);
                    DebugLog.debug( "handleMessage() coinQuantity:" + coinQuantity);
                    if(-1 == coinQuantity) {
                        coinQuantity = 0;
                    }
                    
                    // プラットフォームIDによって記録内容を切り替える
                    if(GgeeSession.getInstance().getPlatformType() == 12) {
                        PurchaseTracker.trackCoinCharge( "InAppBilling", coinId, 
                                coinQuantity, getPaymentId());
                    }
                    else {
                        PurchaseTracker.trackCharge( "InAppBilling", coinQuantity, getPaymentId());
                    }
                    
                    
                    // The item purchase is tracked only when an item was bought, using the same -1
                    // to 0 rule for its coin amount.
                    if(!isChargeCoinOnly) {
                        int itemCoinQuantity = PurchaseNotifier.parseCoinValue( AmazonPurchaseActivity.this.itemCoinQuantity);
                        DebugLog.debug( "handleMessage() itemCoinQuantity:" + itemCoinQuantity);
                        if(-1 == itemCoinQuantity) {
                            itemCoinQuantity = 0;
                        }
                        
                        PurchaseTracker.trackItemPurchase( ItemInfoActivity.lookupString(itemCode), itemCode, 
                                itemCoinQuantity, itemId, getPaymentId());
                    }

                    // If the message bundle lacks "coinBalance", getString yields null and that
                    // null is put into the result intent.
                    String coinBalance = msg.getData().getString( "coinBalance");

                    Intent result = new Intent();
                    result.putExtra( "coinBalance", coinBalance);
                    
                    // This is the only successful exit. It hands the result intent and the payment
                    // id to the base class.
                    finishPurchase( result, getPaymentId());
                    
                    break;

                // amazon 課金りザルトエラー時の処理
                case 8256:
                    
                    // ステータスを取得
                    ResultCode code = ResultCode.fromCode(msg.arg1);
                    
                    // Every Amazon result error is reported. Only the three codes below also show
                    // a dialog, and for other codes the wait screen stays up.
                    ErrorHandler.report( ErrorHandler.createResultError( code));
                    
                    switch(code)
                    {
                    // サービス利用不可
                    case RESULT_SERVICE_UNAVAILABLE:
                        showDialogIfActive( 1001);
                        break;

                    case RESULT_ITEM_UNAVAILABLE:
                    case RESULT_ERROR:
                        showDialogIfActive( 1206);
                        break;

                    default:
                        break;
                    }
                    
                    break;
    
                // WebAPIエラー
                case 16385:
                    
                    // arg1 carries the API result code. The failing request type comes from the
                    // message bundle.
                    ApiResultCodes webApiImplResultCode = ApiResultCodes.fromCode( msg.arg1);
                    
                    Bundle data = msg.getData();
                    
                    WebApiRequestType requestType = WebApiRequestType.fromCode( data.getInt( "webApiRequestType"));
                    
                    DebugLog.debug( "WebApiRequestType=" + requestType);
                    DebugLog.debug( "WebApiImplResultCode=" + webApiImplResultCode);
                    
                    switch ( webApiImplResultCode ) {
                    case NETWORK_NOT_CONNECTED:
                        // Each branch below reports its error before showing a dialog, so the
                        // report is recorded even if the dialog is deferred.
                        ErrorHandler.report( ErrorHandler.webApiError (requestType, webApiImplResultCode ) );
                        showDialogIfActive( 1201);
                    break;
                    
                    case JSON_RESULT_ERROR:
                        ErrorHandler.report( ErrorHandler.jsonError (requestType, data.getString( "ggeeWebApiJsonError") ) );
                        showDialogIfActive( 1206);
                        // 続けて内部エラーと同じ処理を行う
                        ErrorHandler.report( ErrorHandler.webApiError (requestType, webApiImplResultCode ));
                        showDialogIfActive( 1206);
                    break;
        
                    case HTTP_CLIENT_ERROR:
                    case HTTP_SERVER_ERROR:
                    case HTTP_OTHER_RESPONSE_CODE:
                        // msg.arg2 is passed to httpError for the three HTTP result codes only.
                        ErrorHandler.report( ErrorHandler.httpError (requestType, msg.arg2 ));
                        showDialogIfActive( 1200);
                    break;
                    
                    
                    // 内部エラー
                    case JSON_ERROR_OTHERS:
                    case XML_PARSE_ERROR:
                    case PARAMETER_ERROR:
                    case ACCESS_TOKEN_ERROR:
                    // The listed internal errors and any unlisted code share this generic report
                    // and dialog 1206.
                    default:
                        ErrorHandler.report( ErrorHandler.webApiError (requestType, webApiImplResultCode ));
                        showDialogIfActive( 1206);
                    }
                    
                    break;
                }
            }
            catch(final Exception e)
            {
                DebugLog.error( "handleMessage error:" + e.toString());
                
                ErrorHandler.report( ErrorHandler.createError( ErrorCode.EXTRA_INVALD));
                
                showDialogIfActive( 1206);
            }
        }
    };

    /**
     * 課金開始
     */
    final void startPurchaseFlow()
    {
        // The payment id must already be set. In coin-only mode runPurchase sets it before
        // sending message 1.
        purchaseHelper.start( getApplicationContext(), handler, getPaymentId());
    }

    /**
     * アクティブである事を確認しつつダイアログを表示します。
     * 
     * NOTE: onPause中に発行されたとくにエラーが、onResume復旧時まで遅延すべき場合に使用されます。
     * 
     * @param id
     *            表示するダイアログのID
     */
    private void showDialogIfActive(final int id)
    {
        DebugLog.verbose( "showDialogIfActive() id:" + id + " mIsActive:" + isActive);

        // While inactive, only one dialog can wait. A second deferred request replaces the first.
        if(!isActive) {
            // バックに回った状態では、表示指定されたゲームエラーを保留
            pendingDialogId = id;
        }
        else {
            // 現在、アクティブであるため描画を保証できる
            showDialog( id);
            pendingDialogId = -1;
        }
    }

    /**
     * Returning true consumes every key event, including Back, so the user cannot leave the wait
     * screen by key while a charge runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // 自身に関連する全てのキーイベントを無視し、アプリに伝播させない
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        DebugLog.debug( "onCreate()");
        super.onCreate( savedInstanceState);
        
        // The theme is switched when ItemListActivity.alive is set. This happens after
        // super.onCreate but before setContentView inflates the layout.
        if(ItemListActivity.alive) {
            this.setTheme( GgeeSession.getInstance().getResourceId( "R.style.ggee_DialogStyleNoTranslucent"));
        }
        
        if(!isValidLaunch( savedInstanceState)) {
            DebugLog.debug( "onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
        }
        else {
            setContentView( GgeeSession.getInstance().getResourceId( "R.layout.ggee_purchase_wait"));
            
            // getCallingActivity is null unless the activity was started for a result. Without a
            // caller the activity finishes.
            ComponentName componentName = getCallingActivity();
            
            DebugLog.debug( "onCreate() getCallingActivity():" + componentName);
            
            if(componentName != null) {
                // Result-pending mode applies unless the caller is ChargeCoinActivity. That mode
                // makes extractData require the access token and service id.
                this.setResultPending( !ChargeCoinActivity.class.getName().equals(componentName.getClassName()));
                DebugLog.debug( "onCreate() isDirectStarted():" + isResultPending());

                if(isResultPending()) {
                    // ErrorHandler is reset only for direct launches, so errors kept by a
                    // ChargeCoinActivity flow survive into this screen.
                    ErrorHandler.reset();
                }
                
                if(!extractData( getIntent())) {
                    ErrorHandler.report( ErrorHandler.createError( ErrorCode.EXTRA_INVALD));
                    
                    // showDialog is called directly here rather than through showDialogIfActive,
                    // since isActive is still false before onResume.
                    showDialog( 1006);
                }
                else {
                    runPurchase();
                }
            }
            else {
                DebugLog.debug( "onCreate() FATAL ERROR OCCURRED! -> finish()");
                finish();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy()
    {
        DebugLog.debug( "onDestroy()");
        
        super.onDestroy();

        // purchaseHelper is null when onCreate finished early or extraction failed, so stop is
        // skipped in that case.
        if(purchaseHelper != null) {
            purchaseHelper.stop();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause()
    {
        DebugLog.verbose( "onPause()");
        super.onPause();

        // While inactive, showDialogIfActive defers dialogs until onResume.
        isActive = false;
    }
    
    
    /** {@inheritDoc} */
    @Override
    public void onRestart()
    {
        // Returning from the stopped state is always treated as a failed charge. isActive is still
        // false here, so dialog 1206 is deferred and appears in the following onResume.
        DebugLog.debug( "onRestart()");
        super.onRestart();
        
        ErrorHandler.report( ErrorHandler.createResultError( ResultCode.RESULT_ERROR));
        
        showDialogIfActive( 1206);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume()
    {
        DebugLog.debug( "onResume()");
        super.onResume();

        // This must be set before the pending dialog is replayed below. Otherwise
        // showDialogIfActive would see the activity as inactive and defer the dialog again.
        isActive = true;

        // pending状態のダイアログを表示
        DebugLog.verbose( "onResume() mPendingDialogId:" + pendingDialogId);
        // Only ids above zero are replayed, so the -1 "none" marker is skipped.
        // showDialogIfActive resets the id to -1 once the dialog is shown, so each deferred
        // dialog appears only once.
        if(pendingDialogId > 0) {
            showDialogIfActive( pendingDialogId);
        }
    }
}
