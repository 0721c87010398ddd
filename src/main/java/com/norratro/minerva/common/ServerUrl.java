/*
 * Builds the game's server URLs by appending a fixed index.php query to a base URL. init reads
 * that base URL and a market URL from string resources and must run first; before it, string
 * concatenation turns the null base into the text "null". Callers can also store user info and an
 * access token, which only the login URL uses, and it stays null until both are set. Parameters
 * are inserted with String.format exactly as given, with no encoding.
 */
package com.norratro.minerva.common;

import android.content.Context;

import com.norratro.GgeeSession;
import com.norratro.TokenInfo;

/**
 * <code>ServerUrl</code> は、サーバのURL を生成するクラスです。
 */
public class ServerUrl {
	/** 市場ユーザ情報 **/
	private static TokenInfo userInfo = null;
	/** ゲームサーバのURL **/
	private static String baseUrl;
	/** トークン **/
	private static String accessToken = null;
	/** 市場URL(更新URL) **/
	private static String marketUrl;

	/**
	 * 更新URLを取得する。
	 * @return 更新URL
	 */
	public static String getMarketUrl() {
		// Null until init has run.
		return marketUrl;
	}

	/**
	 * ゲームサーバのURL(base_url)を取得する。
	 * @return ゲームサーバのURL
	 */
	public static String getBaseUrl() {
		// Null until init has run; every builder below starts with this value.
		return baseUrl;
	}

	/**
	 * リソースからURLを読み込む。
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		// A missing resource gives id 0, and getString then throws Resources.NotFoundException.
		int resId = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
		baseUrl = context.getString(resId);

		Logger.logDebug("BaseUrl:" + baseUrl);

		resId = context.getResources().getIdentifier("market_url", "string", context.getPackageName());
		marketUrl = context.getString(resId);

		Logger.logDebug("updateUrl:" + marketUrl);
	}

	/**
	 * ユーザー情報を設定する
	 * @param ti ユーザー情報
	 */
	public static void setUserInfo(TokenInfo ti) {
		// Stored as given and read only by getLoginUrl.
		userInfo = ti;
	}

	/**
	 * トークンを設定する
	 * @param token トークン
	 */
	public static void setAccessToken(String token) {
		// Stored as given and read only by getLoginUrl.
		accessToken = token;
	}

	/**
	 * ガチャ購入URLを生成する
	*/
	public static String getGachaBuyUrl(String itemId, String signature) {
		// The item id is used as a parameter name, not a value. Example: itemId "g1" gives base +
		// "/index.php?view=gacha&action=appbuy&g1=1&_t=1".
		return baseUrl + String.format("/index.php?view=gacha&action=appbuy&%s=1&_t=1", itemId);
	}

	/**
	 * Shop購入URLを生成する
	*/
	public static String getShopBuyUrl(String itemId, String amount, String signature) {
		// Example: itemId "7", amount "2" gives base +
		// "/index.php?view=shop&action=appbuy&itemid=7&amount=2".
		return baseUrl + String.format("/index.php?view=shop&action=appbuy&itemid=%s&amount=%s", itemId, amount);
	}

	/**
	 * VersionCodeUrlを取得する
	 */
	public static String getVersionCodeUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/versioncode?serviceId=");
		// The value returned by getPlatformType is appended as the serviceId parameter.
		sb.append(GgeeSession.getInstance().getPlatformType());
		return sb.toString();
	}

	/**
	 * プレイヤー登録ログインURLを取得する
	 */
	public static String getResistLoginUrl(String itemId, String signature) {
		// Produces the same string as getPlayerResistUrl.
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=playerResist&action=login&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * ガチャページ
	 * 
	 */
	public static String getGachaUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=gacha&viewType=0&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * クエスト一覧ページ
	 * 
	 */
	public static String getQuestListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=questList&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * バトル検索ページ
	 * 
	 */
	public static String getBattleSearchUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=battleSearch&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * 合成一覧ページ
	 * 
	 */
	public static String getSynthesisListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=synthesisList&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * 遭遇ボス一覧ページ
	 * 
	 */
	public static String getEncounterBossListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=encounterBossList&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * フレンド一覧ページ
	 * 
	 */
	public static String getFriendListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// Always requests the first page of the list.
		sb.append("/index.php?view=friendList&page=1&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * ギルドトップページ
	 * 
	 */
	public static String getGuildTopUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=guildTop&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * カード一覧ページ
	 * 
	 */
	public static String getCardListUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=cardList&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * デッキページ
	 * 
	 */
	public static String getDeckUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=deck&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * コンテナページ
	 * 
	 */
	public static String getContainerUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=container&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * コレクションボックスページ
	 * 
	 */
	public static String getCollectionBoxUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=collectionBox&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * 図鑑ページ
	 * 
	 */
	public static String getPictureBookUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=pictureBook&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * 記録ページ
	 * 
	 */
	public static String getRecordUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=record&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * ヘルプページ
	 * 
	 */
	public static String getHelpUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=help&_t=1");
		return sb.toString();
	}

	/**
	 * 
	 * 装備トップページ
	 * 
	 */
	public static String getEquipmentUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// Unlike the other page URLs, this one adds action=top.
		sb.append("/index.php?view=equipment&action=top&_t=1");
		return sb.toString();
	}

	/**
	 * コンテナ購入実行URLを取得する
	 */
	public static String getContainerBuyExecUrl(String itemId, String amount, String signature) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// Here the amount goes in a parameter named number, whereas the shop URL calls it amount.
		sb.append(String.format("/index.php?view=container&action=appbuyExec&itemid=%s&number=%s",
				itemId, amount));
		return sb.toString();
	}

	/**
	 * WebViewAuthURLを取得する
	 * @return ユーザー情報とトークンが未設定の場合はnull
	 */
	public static String getLoginUrl() {
		String loginUrl = null;
		// Both values must be set; if either is null, the method returns null rather than a
		// partial URL.
		if (userInfo != null && accessToken != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(baseUrl);
			// user_number is taken from userInfo.getToken(). The token is inserted without
			// encoding, so its characters appear in the URL as they are.
			sb.append(String.format("/index.php?view=login&user_number=%s&access_token=%s",
					userInfo.getToken(), accessToken));
			loginUrl = sb.toString();
		}
		return loginUrl;
	}

	/**
	 * ShopResultUrlを取得する
	 */
	public static String getShopResultUrl(String itemId, String amount, String signature) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// Fixed result page, built without the _t=1 parameter.
		sb.append("/index.php?view=shopResult");
		return sb.toString();
	}

	/**
	 * コンテナ購入後に表示するURLを取得する
	 */
	public static String getContainerResultUrl(String itemId, String amount, String signature) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		// Same string as getContainerUrl.
		sb.append("/index.php?view=container&_t=1");
		return sb.toString();
	}

	/**
	 * Same string as getResistLoginUrl.
	 */
	public static String getPlayerResistUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("/index.php?view=playerResist&action=login&_t=1");
		return sb.toString();
	}
}
