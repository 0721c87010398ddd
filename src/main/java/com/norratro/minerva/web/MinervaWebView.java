/*
 * A WebView that loads game pages, adds a user agent suffix, exposes a JavaScript bridge named
 * JSKicker and chooses BGM by URL. Page JavaScript calls kickAndroid, which stores the product id
 * and amount on the view. It then either starts a purchase through the PurchaseConnection or posts
 * a message to the Handler given to setHandler. When a purchase completes, purchaseListener reads
 * the stored request code, product id, amount and pending parameter to choose the server URL to
 * load, so setPurchaseManager must run before any purchase kick.
 */
package com.norratro.minerva.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norratro.GgeeSession;
import com.norratro.PaymentCallback;
import com.norratro.PaymentRequest;
import com.norratro.minerva.billing.PurchaseConnection;
import com.norratro.minerva.common.GameSettings;
import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;
import com.norratro.minerva.media.SoundManager;
import com.norratro.res.R;
import com.norratro.utils.noProguardInterface;

/**
 * WebViewを拡張したクラス
 */
public class MinervaWebView extends WebView {

	/** 音楽再生を制御するためのビューとコンテキストとの関連付け情報である、コンテキスト */
	Context context;

	/** 音楽再生を制御するためのストップBGMのキーワードリスト */
	String[] stopBgmKeywords;

	/** 音楽再生を制御するためのBGMのキーワードリスト */
	String[] bgmKeywords;

	/** メッセージ送信先のハンドラ */
	private Handler handler;

	/** プロセスローディングオブジェクト */
	private LoadingChromeClient chromeClient = null;

	/** webView client */
	private MinervaWebViewClient webViewClient;

	/** purchase manager */
	PurchaseConnection purchaseManager;

	/** purchase request code */
	int purchaseRequestCode;

	/** 製品id */
	String productId;

	/** カート */
	String amount;

	/** 入力待ちのparam値 */
	String pendingParam;

	/** 購入リスナー */
	private PaymentCallback purchaseListener = new PaymentCallback() {
		@Override
		public void onPurchaseResult(PaymentRequest request, int resultCode, String receipt, String signature) {
			Logger.logDebugWithTag("MinervaWebView", "Purchase onResult( " + request + " , " + resultCode + " , " + receipt + " , " + signature + " )");
			// 1001:ショップ 1002:ガシャ 1003:コンテナ
			if( resultCode == 0 ) {
				// Result code 0 loads the buy URL for the kind recorded in purchaseRequestCode;
				// any other code loads that kind's result or login URL. Gacha passes pendingParam,
				// the amount saved at kick time, where shop and container pass productId and
				// amount.
				if( purchaseRequestCode == 1001 ) {
					loadUrlAndFocus( ServerUrl.getShopBuyUrl( productId, amount, signature ) );
				}
				else if( purchaseRequestCode == 1002 ) {
					loadUrlAndFocus( ServerUrl.getGachaBuyUrl(pendingParam , signature) );
				}
				else if( purchaseRequestCode == 1003 ){
					loadUrlAndFocus( ServerUrl.getContainerBuyExecUrl(productId, amount, signature) );
				}
			}
			else {
				if( purchaseRequestCode == 1001 ) {
					loadUrlAndFocus( ServerUrl.getShopResultUrl( productId, amount, signature ) );
				}
				else if( purchaseRequestCode == 1002 ) {				
					loadUrlAndFocus( ServerUrl.getResistLoginUrl(pendingParam, signature ) );
				}
				else if( purchaseRequestCode == 1003 ){
					loadUrlAndFocus( ServerUrl.getContainerResultUrl(productId, amount, signature) );
				}
			}
			// The saved payment is cleared after either outcome. An unrecognised request code
			// loads nothing but still clears it.
			PaymentRequest.clearSavedPayment();
		}
	};

	/**
	 * コンストラクタ
	 * @param context
	 */
	public MinervaWebView( Context context ) {
		super( context );
		initWebView( context );
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public MinervaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);

	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MinervaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView(context);
	}

	/**
	 * 各種設定、初期化
	 * @param context
	 */
	private void initWebView( Context context ){
		// コンテキストを設定する。
		this.context = context;

		// 独自UAをセットする。
		String ua = getSettings().getUserAgentString();
		// The suffix holds the version name, a channel tag chosen by platform type, and the
		// version code. For example, version name 1.2 and code 5 on a platform other than 3 give a
		// suffix ending in "/1.2 (and-con; 5)".
		StringBuffer sb = new StringBuffer( ua );
		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo( getContext().getPackageName(), PackageManager.GET_META_DATA );
			// 3:Amazon向け
			if( GgeeSession.getInstance().getPlatformType() == 3 ) {
				sb.append( String.format( " Acme/%s (%s; %s)", pi.versionName, "amz-con", pi.versionCode ) );
			}
			else {
				sb.append( String.format( " Acme/%s (%s; %s)", pi.versionName, "and-con", pi.versionCode ) );
			}
		}
		catch (Exception e) {
			// If package info cannot be read, the unmodified user agent is still applied below.
			Logger.logError("MinervaWebView", "Failed to expasion UA." );
		}

		Logger.logDebugWithTag( "MinervaWebView","set() UA:" + sb.toString() );
		getSettings().setUserAgentString( sb.toString() );

		// JSのallow
		getSettings().setJavaScriptEnabled(true);
		// Registered under the name JSKicker, so page scripts reach kickAndroid and playMovie
		// through that object.
		addJavascriptInterface( new JSKicker( this ), "JSKicker" );
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//背景を透明にする
		this.setBackgroundColor( Color.parseColor("#00000000") );

		//WebViewClientを設定する。
		webViewClient = new MinervaWebViewClient();
		// The client is given this view so its page callbacks can trigger BGM changes and post
		// menu messages through this view's handler.
		webViewClient.setWebView( this );
		setWebViewClient( webViewClient );

		// 音楽再生を制御するためのストップBGMのキーワードリストを設定する。
		this.stopBgmKeywords = this.getResources().getStringArray(R.array.stop_bgm_keywords);

		// 音楽再生を制御するためのBGMのキーワードリストを設定する。
		this.bgmKeywords = this.getResources().getStringArray(R.array.bgm_keywords);
	}

	/**
	 * BGM再開
	 */
	public void restartBgm( ){
		// Re-runs the URL rules in startBgm for the page currently shown.
		startBgm( getUrl() );
	}

	/**
	 * URLに応じてBGMを制御する
	 * @param url
	 */
	public void startBgm( String url ){

		Logger.logDebugWithTag( "MinervaWebView", "startBGM( " + url + " )" );

		try{
			// When BGM is disabled, this returns before any playback change, so music already
			// playing is not stopped here. Only URLs containing index.php are considered; other
			// URLs leave playback as it is.
			if( !GameSettings.isBgmEnabled() ){
				// BGMが無効の場合、
				return;
			}
			// urlチェック
			if( url.indexOf("index.php") != -1) {
				// 引数値によるBGMキーワードの判定を行う。
				
				// デフォルトのBGMをセットする。
				String bgmStr = "bgm_0";
				// Stop keywords are checked first and win over BGM keywords, so a URL matching
				// both stops playback. Otherwise bgm_0 plays unless a BGM keyword matches, which
				// selects bgm_1, resolved by name from raw resources.
				for( String key : stopBgmKeywords )
					if ( url.indexOf( key ) != -1 ) {
						// 音楽停止
						SoundManager.getInstance().stop();
						return;
					}
				for( String key : this.bgmKeywords )
					if ( url.indexOf( key ) != -1 ) {
						// ヒットする場合、bgm_1にする。
						bgmStr = "bgm_1";
						break;
					}
				// 音楽再生
				SoundManager.getInstance().playBgm( context,
						getResources().getIdentifier(bgmStr, "raw", context.getPackageName())
				);
			}
		}
		catch (Exception e) {
			Logger.logError( "MinervaWebView", "BGM Error" , e );
		}
	}

	/**
	 * ハンドラを使用するapiで利用する。
	 * @param msgId メッセージID
	 */
	public void sendHandlerMessage( int msgId ) {
		Logger.logDebugWithTag( "MinervaWebView", "sendMsgHandler( " + msgId + " )" );
		// Messages are dropped without notice when no handler has been set.
		if( handler != null ) {
			Message msg = handler.obtainMessage( msgId );
			handler.sendMessage(msg);
		}
	}

	/**
	 * ハンドラを使用するapiで利用する。
	 * @param msgId メッセージID
	 * @param arg1 int型のメッセージパラメータ1
	 * @param arg2 int型のメッセージパラメータ2
	 * @param obj メッセージオブジェクト
	 */
	public void sendHandlerMessage( int msgId, int arg1, int arg2, Object obj ) {
		Logger.logDebugWithTag( "MinervaWebView", "sendMsgHandler( " + msgId + " , " + arg1 + " , " + arg2 + " , " + obj + " )" );
		if( handler != null ) {
			Message msg = handler.obtainMessage( msgId, arg1, arg2, obj );
			handler.sendMessage(msg);
		}
	}

	/**
	 * ハンドラを使用するapiで利用する。
	 * @param msgId メッセージID
	 * @param obj メッセージオブジェクト
	 */
	public void sendHandlerMessage( int msgId, Object obj ) {
		Logger.logDebugWithTag( "MinervaWebView", "sendMsgHandler( " + msgId + " , " + obj + " )" );
		if( handler != null ) {
			Message msg = handler.obtainMessage( msgId, obj );
			handler.sendMessage(msg);
		}
	}

	/**
	 * webviewhandlerのsetter
	 * @param handler
	 */
	public void setHandler( Handler handler ) {
		this.handler = handler;
	}

	/**
	 * ロード画面のレイアウトを設定する
	 * @param progressLayout
	 */
	public void setLoadingLayout( LinearLayout progressLayout ){
		//チェックはLoadingChromeClientないでしている
		if( chromeClient == null ){
			// One chrome client serves both the loading layout and the progress bar. Whichever
			// setter runs first creates it and loads its animations, and the other only attaches
			// its view.
			chromeClient = new LoadingChromeClient();
			chromeClient.loadAnimations( this );
		}
		chromeClient.setProgressLayout( progressLayout );
		setWebChromeClient( chromeClient );
	}

	/**
	 * プログレスバーを設定する
	 * @param progressBar
	 */
	public void setProgressBar( ProgressBar progressBar ) {
		//チェックはLoadingChromeClientないでしている
		if( chromeClient == null ){
			chromeClient = new LoadingChromeClient();
			chromeClient.loadAnimations( this );
		}
		chromeClient.setProgressBar( progressBar );
		setWebChromeClient( chromeClient );
	}

	/**
	 * 購入処理
	 * @param purchaseManager
	 */
	public void setPurchaseManager( PurchaseConnection purchaseManager ) {
		this.purchaseManager = purchaseManager;
		// The listener is attached here, so purchase results reach this view only after this
		// setter has run.
		this.purchaseManager.setCallback( purchaseListener );
	}

	/**
	 * WebViewにURLを読み込み、読み込まれたURLにフォーカスを合わせる。
	 * @param url
	 */
	public void loadUrlAndFocus( String url ) {
		loadUrl( url );
		this.requestFocus( View.FOCUS_DOWN );
	}

	/**
	 * JS Kickクラス
	 */
	class JSKicker implements noProguardInterface {

		/** JSKicker　TAG */
		private static final String TAG = "JSKicker";

		/** webView */
		final MinervaWebView webView;

		/**
		 * コンストラクタ
		 * @param webView
		 */
		JSKicker( MinervaWebView webView ){
			this.webView = webView;
		}

		/**
		 * JS Kick from Android
		 * @param code
		 * @param id
		 * @param amount
		 */
		public void kickAndroid( final String code, final String id, final String amount ){
			Logger.logDebugWithTag( TAG, "kickAndroid code:" + code + " id:" + id + " amount:" + amount ) ;
			// Every kick overwrites productId and amount, including non-purchase codes, so
			// purchaseListener reads whatever the latest kick stored.
			webView.productId = id;
			webView.amount = amount;
			JSKickCode jsCode = JSKickCode.fromString( code );

			switch( jsCode ){
			case BUY_ITEM:
				// アイテムを購入する。
				// 必ずproduct id & cart のセットをする。
				// {product_id}_{amount}をキーとして購入を要求する。
				purchaseRequestCode = 1001;
				// The request key is productId_amount; for example, id "gem" with amount "3" gives
				// "gem_3". All three purchase kinds pass 300 to requestAction.
				purchaseManager.setRequestKey( productId + "_" + webView.amount );
				purchaseManager.requestAction( 300 );
				break;

			case BUY_GASHA:
				// ガシャを購入する。
				// 必ず product id & cart のセットをする。
				purchaseRequestCode = 1002;
				// 購入キーを設定する。
				if( amount.equals( "IA" ) ){
					// For gacha, amount "IA" requests productId alone, and any other amount
					// requests productId_1. The raw amount is kept in pendingParam for the result
					// URL.
					purchaseManager.setRequestKey( productId );
				}else{
					purchaseManager.setRequestKey( productId + "_1" );
				}
				pendingParam = amount;
				purchaseManager.requestAction( 300 );
				break;
			case BUY_CONTAINER:
				// コンテナを購入する。
				// 必ずproduct id & cart のセットをする。
				purchaseRequestCode = 1003;
				// Container keeps amount in pendingParam, but its result URLs are built from
				// productId and amount.
				pendingParam = amount;
				purchaseManager.setRequestKey( productId );
				purchaseManager.requestAction( 300 );
				break;
			case CLEAR_CACHE:
				// WebViewのキャッシュクリアをする。
				sendHandlerMessage( 10 );
				break;
			case FRAME_VISIBLE:
				// フレームを表示する。
				sendHandlerMessage(
						5,
						2,
						-1,
						true
						);
				break;
			case FRAME_INVISIBLE:
				// フレームを隠す。
				sendHandlerMessage(
						5,
						2,
						-1,
						false
						);
				break;
			case COPY_TEXT:
				//引数idを、クリップボードに登録する
				ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService( Context.CLIPBOARD_SERVICE );
				// Here id carries the text to copy, not a product id, and the android.text
				// ClipboardManager stores it as plain text.
				clipboardManager.setText( id );
				break;
			case OPEN_MARKET:
				// id is parsed as the URI to open with an ACTION_VIEW intent.
				context.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse(id) ) );
				break;
			case OPEN_TOP:
				// JSの呼び出しはUIスレッド外なので、WebViewの操作はUIスレッドで行う
				webView.post( new Runnable() {
					public void run() {
						webView.loadUrl( ServerUrl.getLoginUrl() );
						webView.requestFocus( View.FOCUS_DOWN );
					}
				} );
				break;
			case NONE:
				// NONE covers both an empty code and any unrecognised one.
				Logger.logError( "Unknown jscode:" + code );
				break;
			}
		}

		public void playMovie(String movieURL) {
			Logger.logDebugWithTag("JSKicker", "playMovie: " + movieURL);
			// Null or empty URLs are rejected before anything is posted; a valid URL goes to the
			// handler as the object of message 0.
			if( movieURL == null || movieURL.length() == 0) {
				Logger.logError("JSKicker", "JS playMovie: invalid param!");
				return;
			}
			// 動画再生を通知する。
			sendHandlerMessage( 0, movieURL );
		}
	}


}
