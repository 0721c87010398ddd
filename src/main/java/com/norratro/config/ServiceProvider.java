package com.norratro.config;

import android.content.Context;
import android.content.Intent;

/**
 * ggee service manager<br>
 * サービスごとの分岐点
 */
public interface ServiceProvider {
	/**
	 * サービスIDを取得
	 * @return サービスID
	 */
	public int getServiceId();
	
	/**
	 * アプリの起動Intentを取得
	 * @param appId アプリケーションID
	 * @return Intent
	 */
	public Intent getLaunchIntent(final String appId);
	
	/**
	 * Share用URLを取得
	 * @param context Context
	 * @param appId アプリケーションID
	 * @return URL
	 */
	public String getShareUrl(final Context context, final String appId);
	
	/**
	 * チケット認証サーバーにPOSTするQueryを取得
	 * @param intent Intent
	 * @param operatorId オペレータID
	 * @return Query
	 */
	public String getTicketAddPostData(final Intent intent, final String operatorId);
	
	/**
	 * この後さらに遊ぶURLを取得
	 * @param packageName パッケージ名
	 * @param appId アプリケーションID
	 * @return URL
	 */
	public String getFindMoreGameUrl(final String packageName, final String appId);
	
	/**
	 * サーバのアドレスを取得
	 * @return サーバアドレス
	 */
	public String getServerAddress();
	
	/**
	 * 共通アプリデータディレクトリを取得
	 * @param packageName - パッケージ名
	 * @return 共通アプリデータディレクトリ
	 */
	public String getCommonAppDir(final String packageName);
	
	/**
	 * C2dmSenderIdを取得
	 * @return C2dmSenderId
	 */
	public String getC2dmSenderId();
	
	/**
	 * Jacket機能があるか
	 * @return true:あり／false:なし
	 */
	public boolean isJacket();
	
	/**
	 * Paypal決済か
	 * @return true:あり／false:なし
	 */
	public boolean isPaypal();
	
	/**
	 * マーケットの名前を取得
	 * @return マーケット名
	 */
	public String getMarketName();
	
	/**
	 * ログインURLを取得（ggeeにログインする場合）
	 * @return ログインURL
	 */
	public String getLoginUrl();
	
	/**
	 * ユーザー情報URLを取得
	 * @return ユーザー情報URL
	 */
	public String getAccountUrl();
	
	/**
	 * チケットデータディレクトリ取得
	 * @return チケットデータディレクトリ
	 */
	public String getTicketDataDirectory();
	
	/**
	 * RoTrialか？
	 * @return true:あり／false:なし
	 */
	public boolean isRoTrial();
	
	/**
	 * さらに遊ぶパッケージ名を取得します。
	 * @return パッケージ名
	 */
	public String getFindMoreGamePackage();
	
	/**
	 * ggee基本スキームを取得します。
	 * @return スキーム
	 */
	public String getScheme();
	
	/**
	 * 旧クッキーのURLを取得
	 * @return URL（配列）
	 */
	public String[] getOldCookieUrls();
	
	/**
	 * マーケット検索用データを取得します。
	 * @return マーケット検索用データ文字列
	 */
	public String getMarketSearchBase();
	
	/**
	 * クエリに追加するデフォルトキーバリューを取得します。
	 * @return デフォルト追加キーバリューを含むクエリ
	 */
	public String getAddDefaultQuery(); 
}
