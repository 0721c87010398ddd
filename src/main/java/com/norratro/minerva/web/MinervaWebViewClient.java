/*
 * Watches navigation in the game WebView. On each page start it asks the view to choose BGM and
 * posts a show or hide message for the sub-menu. The menu is shown only after the tutorial is
 * finished and never on pages whose view parameter contains flash or tutorial. Link clicks are
 * routed by scheme or host, and setWebView must be called for BGM, menu and error messages to be
 * sent.
 */
package com.norratro.minerva.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.minerva.common.GameSettings;
import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;

/**
 * WebView用クライアント
 * 表示するページのチェックを行う。
 */
public class MinervaWebViewClient extends WebViewClient {

	/** webView */
	private MinervaWebView webView;

	/**
	 * ブレードアニメーション画面かのチェック
	 * @param url
	 * @return
	 */
	private boolean isBladeAnimationPage( String url ){
		// Reads the view query parameter. For example, "?view=flash_open" matches because "flash"
		// appears anywhere in the value. A URL without that parameter, or one that cannot be
		// parsed, gives false. isTutorialPage applies the same test with "tutorial".
		boolean result = false;
		try {
			// 読み込まれたurlからswf名を取得
			String swfName = Uri.parse(url).getQueryParameter("view");
			if( swfName != null ){
				if( swfName.indexOf( "flash" ) != -1 ){
					Logger.logDebugWithTag( "MinervaWebViewClient" ,"is BladeAnimation Page" );
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logError( "MinervaWebViewClient" ,"isBladeAnimationPage" ,e );
			result = false;
		}
		return result;
	}

	/**
	 * チュートリアル画面かのチェック
	 * @param url
	 * @return
	 */
	private boolean isTutorialPage( String url ){
		boolean result = false;
		try {
			// 読み込まれたurlからswf名を取得
			String swfName = Uri.parse(url).getQueryParameter("view");
			if( swfName != null ){
				if( swfName.indexOf( "tutorial" ) != -1 ){
					Logger.logDebugWithTag( "MinervaWebViewClient" ,"is Tutorial Page" );
					return true;
				}
			}
		} catch (Exception e) {
			Logger.logError( "MinervaWebViewClient" ,"isTutorialPage" ,e );
			result = false;
		}
		return result;
	}

	/**
	 * アニメーションまたはチュートリアル画面かのチェック
	 * @param url
	 * @return
	 */
	private boolean isAnimationOrTutorialPage( String url ){
		boolean result = false;
		if( isBladeAnimationPage( url ) || isTutorialPage( url ) ){
			result = true;
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * webViewのsetter
	 * @param webView
	 */
	public void setWebView( MinervaWebView webView ) {
		this.webView = webView;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	/**
	 * ページ読み込み完了
	 * チュートリアルの完了判定をしている
	 */
	@Override
	public void onPageFinished(WebView view, final String url) {

		Logger.logDebugWithTag( "MinervaWebViewClient" ,"onPageFinished :" + url );
		
		// チュートリアル未完了でトップ画面を表示した場合、チュートリアル完了とする。
		if(		!GameSettings.isTutorialFinished()
			&&	url.indexOf( "view=top" ) != -1
			&& !isTutorialPage( url )
		){
			// This runs only while the tutorial flag is false, so once a top page that is not a
			// tutorial page has finished loading, later pages skip the block.
			GameSettings.setTutorialFinished( view.getContext(), true );

			// チュートリアル完了の判定後、サブメニューの表示を切り替える。
			if( webView != null ){
				// Just after the flag is set this condition holds, so the menu is shown unless the
				// page's view contains flash.
				if( GameSettings.isTutorialFinished() && !isAnimationOrTutorialPage( url ) ){
					// メニューを表示
					webView.sendHandlerMessage(
							5,
							1,
							-1,
							true
							);
				}else{
					// メニューを隠す
					webView.sendHandlerMessage(
							5,
							1,
							-1,
							false
							);
				}
			}
		}
	}

	/**
	 * Pageロード開始
	 * URLを判定し、ゲーム中はBGMを流す。/
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logDebugWithTag( "MinervaWebViewClient" ,"onPageStarted :" + url );

		if( webView != null ){
			// urlを見て再生音楽を判定する。
			webView.startBgm( url );
		}

		// サブメニューの表示を切り替える。
		if( webView != null ){
			// The same rule runs on every page start, so the menu hides while loading animation or
			// tutorial pages and until the tutorial is finished.
			if( GameSettings.isTutorialFinished() && !isAnimationOrTutorialPage( url ) ){
				// メニューを表示
				webView.sendHandlerMessage(
						5,
						1,
						-1,
						true
						);
			}else{
				// メニューを隠す
				webView.sendHandlerMessage(
						5,
						1,
						-1,
						false
						);
			}
		}
	};

	/**
	 * エラー受信時に表示されの処理
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logger.logWarning("MinervaWebViewClient", "onReceivedError code:" + errorCode + " description:" + description + " URL:" + failingUrl );

		// エラーを通知する。
		if( webView != null ){
			// Each load error posts message 6 with object 1 to the view's handler.
			webView.sendHandlerMessage( 6, 1 );
		}
	}

	/**
	 * Web Viewの指定行為
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Context ctx = view.getContext();
		// The first seven characters select the scheme, so a "mailto:" link goes to a mail app.
		// The market and mailto branches also reload the current page. Every branch returns true,
		// so the WebView never navigates on its own, and game pages are loaded explicitly.
		if( url.substring( 0, 7 ).equals( "market:" ) ){
			ctx.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse(url) ) );
			view.reload();
		}else if( url.substring( 0, 7 ).equals( "mailto:" ) ){
			ctx.startActivity( new Intent( Intent.ACTION_SENDTO , Uri.parse(url) ) );
			view.reload();
		}else if( url.startsWith( ServerUrl.getBaseUrl() + "/" ) ){
			view.loadUrl( url );
		}else{
			// ゲームサーバ以外のページはブラウザで開く
			ctx.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse(url) ) );
		}
		return true;
	};
}
