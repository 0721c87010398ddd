/*
 * Drives loading feedback from a WebView's progress callbacks. loadAnimations must run before
 * progress arrives, or the show and hide animations are null. The loading flag turns on at or
 * below 60 percent and off above it, so each animation plays once per crossing instead of on every
 * update. A separate progress bar, if one is set, is shown up to 90 percent and hidden above that.
 */
package com.norratro.minerva.web;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norratro.minerva.common.Logger;
import com.norratro.res.R;

/**
 * ロード中、ロードアニメーションの表示を行う機構、およびロード状態の判定を行う。
 */
public class LoadingChromeClient extends WebChromeClient {

	/** 非表示Animationオブジェクト */
	private Animation hideAnimation = null;

	/** 表示Animationオブジェクト */
	private Animation showAnimation = null;

	/** プログレスレイアウト */
	private LinearLayout progressLayout;

	/** ロード中情報 */
	private boolean loading = false;

	/** プログレスバー */
	private ProgressBar progressBar;

	/**
	 * ロード用アニメーションの読み込みを行う。
	 * @param webView
	 */
	public void loadAnimations(WebView webView) {
		Context context = webView.getContext();
		hideAnimation = AnimationUtils.loadAnimation( context, R.anim.loading_hide );
		showAnimation = AnimationUtils.loadAnimation( context, R.anim.loading_show );
	}

	/**
	 * ロード中レイアウトを設定する。
	 * @param progressLayout
	 */
	public void setProgressLayout( LinearLayout progressLayout ) {
		this.progressLayout = progressLayout;
	}

	/**
	 * プログレスバーを設定する。
	 * @param progressBar
	 */
	public void setProgressBar( ProgressBar progressBar ) {
		this.progressBar = progressBar;
	}

	/* (非 Javadoc)
	 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		try {
			if( progressLayout != null ){
				// Example: progress 10 sets loading, makes the layout visible and plays the show
				// animation. Then 70 plays the hide animation and leaves visibility as it is. A
				// later 100 does nothing, since loading is already false.
				if( !loading && newProgress <= 60 ){
					loading = true;
					progressLayout.setVisibility( View.VISIBLE );
					progressLayout.startAnimation( showAnimation );
				}else if( loading && newProgress > 60 )
				{
					loading = false;
					progressLayout.startAnimation( hideAnimation );
				}
			}
			else {
				// Without a layout, the WebView itself is animated with the roles swapped: the
				// hide animation plays while loading and the show animation once progress passes
				// 60.
				if( !loading && newProgress <= 60 ){
					loading = true;
					view.startAnimation( hideAnimation );
				}else if( loading && newProgress > 60 )
				{
					loading = false;
					view.startAnimation( showAnimation );
				}
			}
			// プログレスバー設定
			if( progressBar != null ) {
				// 90以下の場合、表示
				if( newProgress <= 90 ) {
					// Only a GONE bar is switched to VISIBLE, so a bar set INVISIBLE elsewhere
					// stays invisible.
					if(progressBar.getVisibility() == View.GONE){
						progressBar.setVisibility( View.VISIBLE );
					}
				}else {
					// ページ表示完了の場合、非表示
					if(progressBar.getVisibility() == View.VISIBLE){
						progressBar.setVisibility( View.GONE );
					}
				}
			}
		} catch (Exception e) {
			Logger.logError( "MinelvaWebChromeClient", "onProgressChanged" ,e );
		}

	}
}
