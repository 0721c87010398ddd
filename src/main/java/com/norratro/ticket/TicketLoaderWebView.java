/*
 * A WebView for the ticket server: pages loaded through loadPostUrl are sent as a POST whose body
 * joins the device and app parameters from setupGame with extra post data from the service config.
 * setupGame must run before any load, because it sets baseParams, the callback and launcher,
 * enables JavaScript and registers VIVIDRuntimeJsObj as the page object "vividruntime". Listeners
 * handed to the controller record error codes, repeat the version check on state changes and react
 * to download results. The back key steps back through history or finishes the hosting activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.config.ServiceManager;
import com.norratro.ticket.web.TicketUrlResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.DeviceInfo;
import com.norratro.utils.service.PurchaseTracker;
import com.norratro.utils.service.RequestParams;

import org.apache.http.util.EncodingUtils;

/**
 * WebViewのラッパクラス。
 * チケットサーバとのヘルパ機能を持つ。
 */
public class TicketLoaderWebView extends WebView {

	/**
	 * Last code passed to errorListener; 0 until one arrives, and page script reads it through
	 * VIVIDRuntimeJsObj.
	 */
	int lastErrorCode = 0;

	/**
	 * Bound to the looper of the thread that constructs the view; page loads and dialogs requested
	 * from script are posted through it.
	 */
	Handler handler = new Handler();

	String applicationId;

	/**
	 * Extra post data from setupGame; while empty, only baseParams are sent.
	 */
	private String postParams = "";

	TicketPageClient pageClient = null;

	protected boolean backKeyPressed = false;

	/**
	 * Any state change, whatever its flags, just makes the controller check the version again.
	 */
	private TicketStateListener stateListener = new TicketStateListener(){
		@Override
		public void onStateChanged(final boolean singleCheck,final int code) {
			DebugLog.verbose("stateListener");
			callback.checkVersion();
		}
	};

	private TicketErrorListener errorListener = new TicketErrorListener() {
		@Override
		public void onError(int errorCode) {
			lastErrorCode = errorCode;
		}
	};

	/**
	 * In trial mode any finished download, successful or not, loads the trial-over page; otherwise
	 * only a failure reacts, by posting the error dialog.
	 */
	private TicketDownloadListener downloadListener = new TicketDownloadListener() {
		@Override
		public void onDownloadFinished(boolean result) {
	        if (ServiceManager.getInstance().isRoTrial()){
					loadLocalizedPage(trialOvertimeUrl);
			} else if (!result) {
				handler.post(new TicketErrorRunnable(TicketLoaderWebView.this));
			}
		}
	};

	/**
	 * Static, so these values are read from ServiceManager once, when the class loads; the trial
	 * page path is appended directly to the server address.
	 */
	private static final String baseUrl = ServiceManager.getInstance().getServerAddress();
	private static final String loginUrl = ServiceManager.getInstance().getLoginUrl();
	private static final String trialOvertimeUrl = baseUrl + "view/ticket/trialOvertime.html";


	private String baseParams;
	TicketController callback;

	GameLauncher launcher;

	public TicketLoaderWebView(Context _context) {
		super(_context);
		initWebView();
	}

	/**
	 * The body is baseParams, followed by "&" and postParams when postParams is non-empty, so
	 * "a=1" and "b=2" give "a=1&b=2". Errors are logged, not thrown.
	 */
	private void loadPostUrl(String _url) {
		DebugLog.verbose("loadUrl url:" + _url);
		try {
			String data = baseParams;
			try {
				if (postParams.length() > 0) {
					data = data + "&" + postParams;
				}
			} catch (Exception ex) {}
			DebugLog.verbose("post data:" + data);
			postUrl(_url, EncodingUtils.getBytes(data, "BASE64"));
		} catch (Exception _e) {
			DebugLog.debug("wrong url: " + _e.getMessage());
		}
	}

	/**
	 * Localizes the URL at once, then posts the load so that calls arriving on WebView's
	 * JavaScript thread still load on the handler's thread.
	 */
	final void loadLocalizedPage(final String _url) {
		final String url = TicketUrlResolver.localize(getContext(), _url);
		handler.post(new Runnable() {
			public void run() {
				loadPostUrl(url);
			}
		});
	}

	/**
	 * False when the page client reports no menu or the query throws.
	 */
	private boolean isMenuVisible() {
		boolean ret = false;
		try {
			ret =  pageClient.isMenuShown();
		} catch (Exception _e) {
			DebugLog.error(_e.toString());
		}
		return ret;
	}

	/**
	 * 初期化
	 */
	public void initWebView() {
		pageClient = new TicketPageClient();
		setWebViewClient(pageClient);
		setScrollBarStyle(TicketLoaderWebView.SCROLLBARS_INSIDE_OVERLAY);
		requestFocus();
		setFocusable(true);
		setClickable(true);
	}

	/**
	 * Call once before loading: fills baseParams with the base request params plus IMEI,
	 * application id and IMSI, and registers this view's listeners with the controller.
	 */
	public void setupGame(Intent _intent, String _applicationId, ProgressBar _progress, TicketController _callback, GameLauncher _launcher) {
		this.applicationId = _applicationId;
		this.callback = _callback;
		this.launcher = _launcher;
		
		String userAgent = RequestParams.getUserAgent();
		DebugLog.verbose("userAgent :" + userAgent);
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setUserAgentString(userAgent);
		setWebChromeClient(new TicketChromeClient(_progress));		
		addJavascriptInterface(new VIVIDRuntimeJsObj(this), "vividruntime");		
		TelephonyManager tel = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);			
		
		baseParams = RequestParams.getBaseParams() + "&imei=" + DeviceInfo.getImei(getContext()) + "&applicationId=" + _applicationId + "&imsi=" + DeviceInfo.getImsi(tel);
		
		String dataUrl = TicketUrlResolver.getBasePath() + "/data";
		postParams = RequestParams.formatPostData(ServiceManager.getInstance().getTicketAddPostData(_intent,dataUrl));
		this.callback.setListeners(stateListener, errorListener);
		this.callback.setDownloadListener(downloadListener);
	}

	/**
	 * When isJacket is false, starts a trial download if one is required, prepares the URL
	 * resolver and posts to the localized local menu page; when it is true, records a tracking
	 * event and hands off to launcher.launchSns.
	 */
	public void loadMenu(boolean _needNewActivity) {
		DebugLog.debug("loadMenu");

		if (!ServiceManager.getInstance().isJacket()) {

	        if (ServiceManager.getInstance().isRoTrial()){
	        	if (callback.isDownloadRequired()){
	        	callback.startDownload();
	        	}
	        }

	        TicketUrlResolver.prepare(getContext(), handler);

	        callback.setMenuShown(true);
	        String menuUrl = TicketUrlResolver.localize(getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html");
	        loadPostUrl(menuUrl);
		} else {
			PurchaseTracker.track("sns");
			launcher.launchSns(_needNewActivity);
		}
	}

	public void loadLogin() {
		DebugLog.debug("loadLogin");
		loadPostUrl(loginUrl);
	}

	public void showMenu() {
		loadMenu(true);
	}

	/**
	 * Consumes every back event. A first ACTION_DOWN arms backKeyPressed, and only the matching
	 * ACTION_UP acts, so repeats or an up without its down do nothing. On release it goes back in
	 * history unless the menu is showing or there is no history; in those cases it finishes the
	 * hosting activity. Other keys go to WebView.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent _event) {
		DebugLog.debug("TicketLoaderWebView dispatchKeyEvent:" + _event.getKeyCode() + " " + _event);

		boolean eventHandled = false;
		switch (_event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			eventHandled = true;
			if (_event.getAction() == KeyEvent.ACTION_DOWN && _event.getRepeatCount() == 0) {
				backKeyPressed = true;
			}
			if (_event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
				backKeyPressed=false;
				if (canGoBack() && !isMenuVisible()) {
					DebugLog.debug("goBack");
					goBack();
				} else {
					try{
						((Activity)getContext()).finish();
					}catch(Exception _e){}
				}

			}
			break;
		default:
			eventHandled = super.dispatchKeyEvent(_event);
			break;
		}
		return eventHandled;
	}

}
