/*
 * Methods exposed to page script as "vividruntime" by TicketLoaderWebView; each forwards a page
 * request to the web view's controller, launcher, handler or context. Calls arrive on WebView's
 * JavaScript thread, so page loads and the delete confirmation are posted through the web view's
 * handler. Numeric inputs arrive as strings and are parsed as ints, and errors yield an empty
 * result or are dropped rather than reaching the page.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.ServiceManager;
import com.norratro.config.ResourceHelper;
import com.norratro.utils.FileUtil;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.DialogHelper;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.DataAccessor;
import com.norratro.utils.service.DeviceTokenFetcher;
import com.norratro.utils.service.TrackerMars;

import java.io.File;

class VIVIDRuntimeJsObj implements noProguardInterface {

	final TicketLoaderWebView webView;

	public VIVIDRuntimeJsObj(TicketLoaderWebView _wv) {
		this.webView = _wv;
	}

	/**
	 * ユーザが設定ページを要求した
	 */
	public void ticket_accountSetting() {
		DebugLog.debug("ticket_accountSetting");	

        String accountUrl = ServiceManager.getInstance().getAccountUrl();
		webView.loadLocalizedPage(accountUrl);
	}

	/**
	 * ユーザがゲームの削除を要求した
	 */
	public void ticket_deleteGame() {
		DebugLog.debug("ticket_deleteGame");		
		// Runs only if the user confirms; an isJacket build routes deletion to TicketPage, any
		// other to the controller.
		Runnable deleteRunnable = new Runnable() {
			public void run() {
				if (ServiceManager.getInstance().isJacket()){
					TicketPage.getInstance().onDelete();
				} else {
					webView.callback.deleteGame();
				}
			}
		};

		DialogHelper.postDialog(
				webView.handler,
				webView.getContext(),
				ResourceHelper.getInstance().getResourceId("string", "ggee_ticket_rpk_delete_confirm"),
				deleteRunnable,
				null
		);
	}

	/**
	 * ユーザがゲームDLを要求した
	 */
	public void ticket_downloadRpk() {
		DebugLog.debug("ticket_downloadRpk");	
		webView.callback.startDownload();
	}

	/**
	 * ユーザが終了要求した
	 */
	public void ticket_finish() {
		DebugLog.debug("ticket_finish");		
		try{
			((Activity)webView.getContext()).finish();
		}catch(Exception _e){}
	}

	/**
	 *	ユーザの端末情報を取得する
	 *  @param _info 取得する情報
	 */
	public String ticket_getAppInfo(String _info) {
		DebugLog.debug("ticket_getAppInfo:" + _info);
		String ret = "";
		try {
			int info = Integer.parseInt( _info );
			switch (info) {
				case 1:
					ret = TrackerMars.getAppInfo(webView.getContext());
					break;
				default: {			
					DebugLog.warn("unknown type:" + _info);
					break;
				}
			}
		} catch (Exception _e) {
			DebugLog.debug("ticket_getAppInfo error e:" + _e.toString());		
		}
		return ret;
	}

	/**
	 * 課金ユーザ情報を取得する
	 */
	public String ticket_getDeviceTokenForPayPal() {
		DebugLog.debug("ticket_getDeviceTokenForPayPal");		
		try{
	        if (ServiceManager.getInstance().isPaypal()) {
	            String res = new DeviceTokenFetcher().fetch(webView.handler, webView.getContext(), webView.getContext().getString(ResourceHelper.getInstance().getResourceId("string", "ggee_main_wait_message")));
	            return res;
	        }
		} catch (Exception _e) {
			DebugLog.error("getDeviceTokenForPayPal error:" + _e.toString());
		}
		return "";
	}

	/**
	 * DL失敗の際のエラーコードを取得する
	 */
	public int ticket_getDownloadApplicationGetLastErrorCode() {
		DebugLog.debug("ticket_getDownloadApplicationGetLastErrorCode");
		return webView.lastErrorCode;
	}

	/**
	 * 外部ブラウザを起動する
	 */
	public void ticket_launchBrowser(String _url) {
		DebugLog.debug("ticket_launchBrowser");
		try{
			Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
			openBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			webView.getContext().startActivity(openBrowser);
		}catch(Exception _e){}
	}

	/**
	 * ゲームを起動する
	 */
	public void ticket_launchGame() {

		try{
			DebugLog.debug("ticket_launchGame");		
			webView.launcher.launchGame();
		} catch (Exception _e) {
			DebugLog.error("playGame error");
		}
	}

	/**
	 * The limits are only logged; the controller starts the trial without them.
	 */
	public void ticket_playTrialApp(int _limitTime, int _limitCount) {
		DebugLog.verbose("ticket_playTrialApp limitTime:" + _limitTime + " limitCount:" + _limitCount);
		webView.callback.startTrial();
	}

	public void ticket_reTrialApp(){
		DebugLog.verbose("ticket_reTrialApp");
		webView.callback.startTrial();
	}

	/**
	 * メニューを表示する
	 */
	public void ticket_showGameMenu() {
		DebugLog.debug("ticket_showGameMenu");
		webView.loadLocalizedPage("file:///android_asset/ggee/webview/%locale%/view/menu.html");
	}

	/**
	 * ゲームセンタを表示する
	 */
	public void ticket_showGamecenterWeb() {
		DebugLog.debug("ticket_showGamecenterWeb");
		try {
			DebugLog.debug("ticket_showGamecenterWeb");
			
			// The configured value holds a package and a class name separated by one space; if it
			// is missing or malformed, or the activity cannot start, the fallback opens the
			// find-more-games URL for this package and application id.
			try{
				String pack=ServiceManager.getInstance().getFindMoreGamePackage();
	        	String[] component = pack.split(" ");

		        Intent sns = new Intent(Intent.ACTION_MAIN);
		        sns.setClassName(component[0], component[1]);
		        webView.getContext().startActivity(sns);
			}catch(Exception ex){
				String url = ServiceManager.getInstance().getFindMoreGameUrl(webView.getContext().getPackageName(),webView.applicationId);
				Uri uri = Uri.parse(url);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
				webView.getContext().startActivity(marketIntent);
			}			
		} catch (Exception _e) {
		}
	}

	/**
	 * ログイン情報が変化した
	 */
	public void ticket_updateUserInfo(String _type, String _value) {
		DebugLog.debug("ticket_updateUserInfo type:" + _type);

		int type = 0;
		try {
			type = Integer.parseInt(_type);
		} catch (Exception _e) {
		}

		DataAccessor dataAcc = new DataAccessor("/");
		switch (type) {
		case 1: //email
			dataAcc.put("email", _value, "uowi3ujlsadf43fj");
			break;
		case 2: //lsik
			// Storing lsik also deletes the shared avatar directory unless the page client asks to
			// keep avatar data; any error there is ignored.
			dataAcc.put("lsik", _value, dataAcc.getDefaultKey());
			try {
				if (!webView.pageClient.keepAvatarData()) {
					DebugLog.debug("delete Avatar lite data");
					String avatarDir = ServiceManager.getInstance().getCommonAppDir("avatar");
					DebugLog.debug("dir:"+avatarDir);
					FileUtil.deleteRecursive(new File(avatarDir));
				}
			} catch (Exception ex) {}
			break;
		case 3: //memberCode
			dataAcc.put("member_code", _value, "uowi3ujlsadf43fj");
			break;
		default:
			break;
		}
	}

	/**
	 * アップデートチェックを要求する
	 */
	public void ticket_versionCheck() {
		DebugLog.debug("ticket_versionCheck");
		webView.callback.checkVersion();
	}


}
