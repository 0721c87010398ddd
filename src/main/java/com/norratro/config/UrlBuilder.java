/*
 * Assembles full endpoint URLs by taking base URLs from ServerConfig and appending fixed paths.
 * Every call requests https except the jacket HTTP base and the social game URL, which use http.
 * App-specific URLs read the app ID from ServiceManager. Because ServerConfig's wrapped getters
 * return an empty string on failure, a failed lookup yields only the bare path, such as
 * "jacket/mypage/".
 */
package com.norratro.config;

public class UrlBuilder {
	
	// スキーム 1:http 2:https
	public static String getApiServerUrl() {
		return ServerConfig.getInstance().getMarketUrl(2);
	}
	
	
	public static String getStoreServerUrl() {
		return ServerConfig.getInstance().getStoreUrl(2);
	}
	
	
	public static String getJacketServerUrl() {
		return ServerConfig.getInstance().getJacketUrl(2);
	}
	
	public static String getJacketHttpBaseUrl() {
		return ServerConfig.getInstance().getJacketUrl(1);
	}
	
	public static String getSocialGameUrlWithAppId() {
		String appId = ServiceManager.getInstance().getAppId();
		return ServerConfig.getInstance().getSocialGameUrl(1)+appId;
	}
	
	public static String getApiBasePath() {
		return getApiServerUrl() + "app/1.0.0/api/";
	}
	
	
	public static String getUserNoUrl() {
		return getApiServerUrl() + "app/1.0.0/api/user.getUserNo";
	}
	
	
	public static String getJacketViewUrl() {
		return getJacketServerUrl() + "jacket/1.0.0/view/";
	}
	
	
	public static String getSocialRedirectUrl() {
		return getJacketServerUrl() + "jacket/1.0.0/view/jacket/redirectToSocial.html";
	}
	
	
	public static String getCircleTopUrl() {
		String appId = ServiceManager.getInstance().getAppId();
		return getJacketServerUrl() + "jacket/circle/top?app_id=" + appId;
	}
	
	
	public static String getMyPageUrl() {
		return getJacketServerUrl() + "jacket/mypage/";
	}
	
	
	public static String getMailSettingUrl() {
		return getJacketServerUrl() + "jacket/mailSetting";
	}
	
}
