/*
 * Acts as the single ServiceProvider the rest of the app calls, forwarding each call to a store or
 * platform implementation chosen by setService. The singleton starts with DefaultPlatform because
 * the constructor calls setService(0), and each later setService call swaps the delegate for every
 * call after it. Every forwarding method logs the result. If the delegate throws or is null, the
 * method logs a warning and returns a neutral default: 0, null, an empty string or false. The
 * application ID is kept here apart from the delegate, so setService leaves it unchanged.
 */
package com.norratro.config;

import android.content.Context;
import android.content.Intent;

import com.norratro.a.store.AmazonJapanStore;
import com.norratro.a.store.AmazonJapanStoreExtended;
import com.norratro.a.store.AmazonStore;
import com.norratro.a.store.DefaultPlatform;
import com.norratro.a.store.GameBoxPlatform;
import com.norratro.a.store.GooglePlayAmStore;
import com.norratro.a.store.GooglePlayAmStoreAlt;
import com.norratro.a.store.GooglePlayKoreaStore;
import com.norratro.a.store.GooglePlayPlatform;
import com.norratro.a.store.GooglePlayStore;
import com.norratro.a.store.SamsungGameHubStore;
import com.norratro.utils.android.DebugLog;

/**
 * サービスごとの分岐点
 */
public class ServiceManager implements ServiceProvider {
	/**service*/
	private ServiceProvider service = null;
	/**instance*/
	private static ServiceManager instance = new ServiceManager();
	/**アプリケーションID*/
	private String appId = "";
	
	/**
	 * コンストラクタ
	 */
	private ServiceManager() {
		setService(0);
	}
	
	/**
	 * ランチャーアプリ以外ならtrueを返します。
	 * @param context コンテキスト
	 * @return ランチャーアプリ以外ならtrue
	 */
	public static boolean isNotLauncher(Context context) {
		// Compares the exact package name. Any exception, such as one from a null context, is
		// swallowed, and the method then reports true.
		try{
			if(context.getPackageName().equals("com.acrodea.vividruntime.launcher")){
				return false;
			}			
		}
		catch(Exception e){}
		return true;
	}	
	
	/**
	 * インスタンスを取得
	 * @return インスタンス
	 */
	public static ServiceManager getInstance() {
		return instance;
	}
	
	/**
	 * サービスIDを取得
	 * @return サービスID
	 */
	@Override
	public int getServiceId() {
		int id = 0;
		try {
			// Returns 0 when no delegate is set, because the null dereference is caught below.
			id = service.getServiceId();
			DebugLog.debug("getServiceId:" + id);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		
		return id;
	}

	/**
	 * @param appId アプリケーションID
	 * @return Intent
	 */
	@Override
	public Intent getLaunchIntent(final String appId) {
		Intent intent = null;
		try {
			// Null on failure, so callers have to check it before starting an activity with it.
			intent = service.getLaunchIntent(appId);
			DebugLog.debug("getLaunchIntent:" + intent);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		
		return intent;
	}

	/**
	 * @param context コンテキスト
	 * @param appId アプリケーションID
	 * @return URL
	 */
	@Override
	public String getShareUrl(final Context context, final String appId) {
		String url = "";
		try {
			url = service.getShareUrl(context, appId);
			DebugLog.debug("getShareUrl:" + url);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		
		return url;
	}

	@Override
	public String getTicketAddPostData(Intent intent, String operatorId) {
		String postData = "";
		
		try{
			// Passes the intent and operator ID through unchanged and gives an empty string on
			// failure.
			postData = service.getTicketAddPostData(intent, operatorId);
			DebugLog.debug("getTicketAddPostData:" + postData);	
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		
		return postData;
	}

	/**
	 * @param packageName パッケージ名
	 * @param appId アプリケーションID
	 * @return URL
	 */
	@Override
	public String getFindMoreGameUrl(final String packageName, final String appId) {
		String url = "";
		try {
			url = service.getFindMoreGameUrl(packageName, appId);
			DebugLog.debug("getFindMoreGameUrl:" + url);
		}
		catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return url;
	}

	public void setService(int serviceId) {
		DebugLog.debug("set service:" + serviceId);
		
		// IDs without a case, such as 7, 8 or 9, set the delegate to null, and from then on every
		// forwarding method returns its default. The cases are not in numeric order, and 999
		// selects GooglePlayPlatform.
		switch(serviceId){
		case 0:
			service = new DefaultPlatform();
			break;
		case 1:
			service = new GooglePlayAmStore();
			break;	
		case 3:
			service = new AmazonStore();
			break;	
		case 11:
			service = new AmazonJapanStore();
			break;		
		case 12:
			service = new AmazonJapanStoreExtended();
			break;				
		case 6:
			service = new GooglePlayAmStoreAlt();
			break;				
		case 4:
			service = new GameBoxPlatform();
			break;
		case 2:
			service = new GooglePlayStore();
			break;	
		case 10:
			service = new GooglePlayKoreaStore();
			break;				
		case 5:
			service = new SamsungGameHubStore();
			break;	
		case 999:
			service = new GooglePlayPlatform();
			break;	
		default:
			service = null;
			break;
		}
	}
	
	@Override
	public String getServerAddress() {
		// An empty string here also covers the case of no delegate.
		String address = "";
		try{
			address = service.getServerAddress();
			DebugLog.debug("getServerAddress:" + address);	
		}
		catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return address;
	}

	@Override
	public String getCommonAppDir(String packageName){
		String commonAppDir = "";
		try{
			commonAppDir = service.getCommonAppDir(packageName);
			DebugLog.debug("getCommonAppDir:" + commonAppDir);	
		}
		catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return commonAppDir;
	}	

	/**
	 * ログ出力のみ行う
	 * @param context コンテキスト
	 */
	public void storeServiceInfo(Context context) {
		// Neither reads nor stores anything from the context.
		DebugLog.debug("storeServiceInfo");
	}
	
	public String getC2dmSenderId() {
		String senderId = "";
		try {
			senderId = service.getC2dmSenderId();
			DebugLog.debug("getC2dmSenderId:" + senderId);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
	
		return senderId;
	}
	
	/**
	 * アプリケーションIDをセット
	 * @param appId アプリケーションID
	 */
	public void setAppId(String appId) {
		DebugLog.debug("setAppid:" + appId);
		// Read by the push intent action and by UrlBuilder's app-specific URLs. There is no check,
		// so null or empty values are stored as given.
		this.appId = appId;
	}
	
	/**
	 * アプリケーションIDを取得
	 * @return アプリケーションID
	 */
	public String getAppId() {
		return appId;
	}

	@Override
	public boolean isJacket() {
		// Defaults to false, so a missing delegate reports no jacket feature.
		boolean isJacket = false;
		try {
			isJacket = service.isJacket();
			DebugLog.debug("isjacket:" + isJacket);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return isJacket;
	}
	
	@Override
	public boolean isPaypal () {
		boolean isPaypal = false;
		try {
			isPaypal = service.isPaypal();
			DebugLog.debug("isPaypal:" + isPaypal);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return isPaypal;
	}

	@Override
	public String getMarketName() {
		String marketName = "";
		try {
			marketName = service.getMarketName();
			DebugLog.debug("getMarketName:" + marketName);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return marketName;
	}

	@Override
	public String getLoginUrl() {
		String loginURL = "";
		try {
			loginURL = service.getLoginUrl();
			DebugLog.debug("getLoginUrl:" + loginURL);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return loginURL;
	}

	@Override
	public String getAccountUrl() {
		String accountUrl = "";
		try {
			accountUrl = service.getAccountUrl();
			DebugLog.debug("getAccountUrl:" + accountUrl);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return accountUrl;
	}

	@Override
	public String getTicketDataDirectory() {
		String ticketDataDirectory = "";
		try {
			ticketDataDirectory = service.getTicketDataDirectory();
			DebugLog.debug("getTicketDataDirectory:" + ticketDataDirectory);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return ticketDataDirectory;
	}

	@Override
	public String getFindMoreGamePackage() {
		String findMoreGame = "";
		
		try {
			findMoreGame = service.getFindMoreGamePackage();
			DebugLog.debug("getFindMoreGamePackage:" + findMoreGame);
		}
		catch(Exception e) {
			DebugLog.warn(e.toString());
		}
		return findMoreGame;
	}

	@Override
	public String getScheme() {
		String scheme = "";
		try {
			scheme = service.getScheme();
			DebugLog.debug("getScheme:" + scheme);
		} catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return scheme;
	}

	@Override
	public String[] getOldCookieUrls() {
		String[] urls = null;
		try {
			urls = service.getOldCookieUrls();
			// A null array from the delegate throws in this loop, and the catch then returns null.
			for (String url : urls)
				DebugLog.debug("getOldCookieUrl:" + url);
		} catch (Exception e) {
			DebugLog.warn(e.toString());
			// Makes sure any failure returns null, even if the delegate's array was already
			// assigned before the exception.
			urls = null;
		}
		return urls;
	}

	@Override
    public boolean isRoTrial() {
    	boolean isRoTrial = false;
    	try {
    		isRoTrial = service.isRoTrial();
    		DebugLog.debug("getIsRoTrial:" + isRoTrial);
    	} catch (Exception e) {
    		DebugLog.warn(e.toString());
    	}
    	return isRoTrial;
    }

	@Override
	public String getMarketSearchBase() {
		String result = "";
		try {
			result = service.getMarketSearchBase();
			DebugLog.debug("getMarketSearchBase:" + result);
		} catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return result;
	}

	@Override
	public String getAddDefaultQuery() {
		String result = "";
		try {
			result = service.getAddDefaultQuery();
			DebugLog.debug("getAddDefaultQuery:" + result);
		} catch (Exception e) {
			DebugLog.warn(e.toString());
		}
		return result;
	}
}
