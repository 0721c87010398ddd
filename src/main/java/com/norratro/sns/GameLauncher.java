/*
 * Abstract controller between an activity, a game menu web view and game launches. openMenuPage or
 * startGame must run first, because they set the context, app id, web view and impl that the other
 * methods use. The constructor creates the handler and callback that are handed to the web view,
 * so page events and posted messages come back through GameHandler and GameLauncherCallback into
 * this class. Launch parameters stored by handler messages are passed on, then cleared, when
 * another app or the market is started. Subclasses supply the platform actions such as direct
 * play, finishing, the offline view and opening URLs.
 */
package com.norratro.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norratro.GgeeSession;
import com.norratro.config.ResourceHelper;
import com.norratro.config.ServerConfig;
import com.norratro.config.ServiceManager;
import com.norratro.config.TicketConfig;
import com.norratro.config.UrlBuilder;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.DialogHelper;
import com.norratro.utils.android.DisplayScale;
import com.norratro.utils.android.LicenseDialog;
import com.norratro.utils.android.VersionDialog;
import com.norratro.utils.service.NetworkState;

import java.lang.reflect.Method;

/**
 * Drives the game menu web view, its options menu and game launches.
 */
public abstract class GameLauncher {
	/**
	 * Set to the activity by openMenuPage or startGame; null until then, so methods that use it
	 * fail before either has run.
	 */
	Context context = null;
	/**
	 * Chosen once by initImpl and kept for later openMenuPage or startGame calls.
	 */
	GameWebViewBase impl = null;
	private GameMenuWebView webView;
	String appId = null;
	/**
	 * Set only by openMenuPage; while it is false, loadUrlWithParams appends the referer code to
	 * the post data itself.
	 */
	private boolean initialized = false;
	private String version = "";
	WebViewCallback callback;
	final Handler handler;
	/**
	 * Space-split launch parameters stored by GameHandler; sent to a launched app and then set
	 * back to null.
	 */
	String[] parameters = null;

	/**
	 * While true, GameHandler delays the view switch message by one second and resets this flag.
	 */
	boolean directSocialGame = false;

	/**
	 * Both helpers keep this launcher, so they read its fields as later calls change them.
	 */
	public GameLauncher() {
		callback = new GameLauncherCallback(this);
		handler = new GameHandler(this);
	}
	/**
	 * Recursively drops the image and background drawables of a view and all of its descendants; a
	 * null view throws.
	 */
	public static final void releaseView(final View view) {
		DebugLog.debug("view: " + view);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
			DebugLog.debug("imageview free");
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			// 子viewのリサイクル
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				releaseView(viewGroup.getChildAt(i));
			}
		}
	}
	/**
	 * Compares the passed layout id with the package's ggee_outer layout id to pick the
	 * implementation; it runs only while impl is null.
	 */
	private void initImpl(final int port_layout) {
		if (impl == null) {
			if (context.getResources().getIdentifier("ggee_outer", "layout",
					context.getPackageName()) == port_layout) {
				impl = new OuterGameMenu();
			} else {
				impl = new SnsGameMenu();
			}
		}
	}

	/**
	 * Matches a URL against either configured social game base and takes the text after the base,
	 * up to any '?', as the app id, so base + "123?x=1" gives "123". When the register state is 0
	 * or 2, it posts the whole URL as parameters and then direct play for that id and returns
	 * true. Empty, unmatched or otherwise registered URLs, and any exception, return false so the
	 * caller passes the message on.
	 */
	final boolean handleAppIdUrl(final String value) {
		String appId = "";
		boolean isGguitar = false;
		if(null != value && 0 != value.length()) {
			final String primaryUrl = ServerConfig.getInstance().getSocialGameUrl(1);
			final String secondaryUrl = ServerConfig.getInstance().getSocialGameUrl(2);
			String pageUrl = value.toString();
			
			if(pageUrl.startsWith(primaryUrl)) {
				appId = pageUrl.substring(primaryUrl.length());
				if(-1 != appId.indexOf("?")) {
					appId = appId.substring(0, appId.indexOf("?"));
				}
				isGguitar = true;
			} else if(pageUrl.startsWith(secondaryUrl)) {
				appId = pageUrl.substring(secondaryUrl.length());
				if(-1 != appId.indexOf("?")) {
					appId = appId.substring(0, appId.indexOf("?"));
				}
				isGguitar = true;
			}
			if(isGguitar) {
				DebugLog.debug("checkAppId() appId:" + appId);
				try {
					final int registerState = AssetPathResolver.getRegisterState(context, null);
					if(2 == registerState || 0 == registerState) {
						// The handler processes messages in order, so the parameters are stored
						// before direct play starts.
						handler.sendMessage(handler.obtainMessage(327684, value));
						handler.sendMessage(handler.obtainMessage(2, appId));
						return true;
					}
				} catch (Exception exception) {
					DebugLog.error("checkAppId() Exception e:" + exception.toString());
				}
			}
		}
		return false;
	}
	/**
	 * True only if the package is installed and its metadata has a ggee_avatar_platform entry; a
	 * missing package or metadata bundle throws inside the try and gives false.
	 */
	private boolean isAvatarPlayInstalled(final String appId) {
		DebugLog.debug("isAvatarPlay : " + appId);
		boolean isAvatarPlay = false ;
		try{
			ApplicationInfo appInfo = context
				.getPackageManager()
				.getApplicationInfo(appId,PackageManager.GET_META_DATA);
			if(appInfo.metaData.getString("ggee_avatar_platform") != null){
				isAvatarPlay = true;
			}
		} catch(Exception e){		
		}
		return isAvatarPlay;
	}
	private Activity getActivity() {
		return (Activity)context;
	}

	/**
	 * Opens the avatar platform when this app's own package carries the avatar metadata and no
	 * stored parameter equals a start page parameter. Otherwise it opens the market search for the
	 * avatar package in a new task and clears the parameters. Errors are only logged.
	 */
	private void launchAvatarPlatform() {
		try {
			DebugLog.debug("launchAvatarPlatform");
			final String appId = context.getPackageName();
			boolean isAvatarOriginal = false;
			final String origin[] = TicketConfig.getStartPageParams();
			if(null != parameters) {
				for( String param : parameters) {
					for ( String startPageParam : origin) {
						if (param.equals(startPageParam)) {
							isAvatarOriginal = true;
						}
					}
				}
			}
			DebugLog.debug("isAvatarOriginal : " + isAvatarOriginal);
			if (isAvatarPlayInstalled(appId) && (!isAvatarOriginal)) {
				openAvatarPlatform();
			} else {
				final StringBuilder url = new StringBuilder(128);
				url.append(ServiceManager.getInstance().getMarketSearchBase());
				url.append(ServerConfig.getInstance().getAvatarPackage());
				final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is added just on
				// versions above API 10.
				if(Build.VERSION_CODES.GINGERBREAD_MR1 < Build.VERSION.SDK_INT) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}				
			    context.startActivity(intent);
			    clearParameters();
			}
		} catch (Exception exception) {
			DebugLog.error("launchAvatarPlatform:" + exception.toString());
		}
	}
	
	public abstract void showOfflineView();
	
	public void dispatchIntEvent(final int message) {
		impl.dispatchIntEvent(message);

	}

	public void dispatchActivityEvent(final Activity activity, final String message) {
		try {
			impl.dispatchActivityEvent(activity, message);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the menu-only path. The post data always starts with refererPageCode=1, with any
	 * params appended after '&'. The given URL loads only when the network is connected; otherwise
	 * the offline page shows.
	 */
	public void openMenuPage(final Activity activity, final String appid,
			final String cookie_url, final String title, final String params,
			final int port_layout, final String url) {
		this.context = activity;
		this.appId = appid;
		initImpl(port_layout);
		webView = impl.createWebView(activity, appid, cookie_url, title, handler, callback);
		// From here on, loadUrlWithParams no longer appends the referer code.
		initialized = true;
		final String postData = params != null ? "refererPageCode=1&" + params : "refererPageCode=1";
		webView.setMenuLaunch(true);
		webView.setAddPostData(postData);
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!NetworkState.isConnected(cm)) {
			webView.showOfflinePage();
		} else {
			webView.loadUrlAddData(url);
		}
		webView.visibleAnimation();
	}

	/**
	 * Sets up a game launch. The post data targets the social game top for a direct social game
	 * and the launch page otherwise, and a page loads only when is_openmenu is set. Any failure is
	 * logged and leaves the rest of the setup undone.
	 */
	public void startGame(final Activity activity, final String appid,
			final String cookie_url, final String title, final String version,
			final boolean is_openmenu, final int port_layout, boolean directSocialGame) {
		try {
			DebugLog.debug("init");

			DebugLog.debug("appid:" + appid);
			DebugLog.debug("cookie_url" + cookie_url);
			DebugLog.debug("title" + title);
			DebugLog.debug("version" + version);
			DebugLog.debug("is_openmenu" + is_openmenu);
			DebugLog.debug("directSocialGame:" + directSocialGame);
			this.context = activity;
			this.appId = appid;
			this.version = version;
			this.directSocialGame = directSocialGame;

			initImpl(port_layout);
			webView = impl.createWebView(activity, appid, cookie_url, title,
					version, is_openmenu, handler, callback);
			if (directSocialGame) {
                webView.setAddPostData("targetPageCode=SOCIALGAMETOP&refererPageCode=1");
                impl.onSocialGameOpen();
            } else {
			    webView.setAddPostData("targetPageCode=AMLAUNCH&refererPageCode=1");
			}
			if (is_openmenu) {
				final ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (!NetworkState.isConnected(cm)) {
	                webView.showOfflinePage();
                } else {
                    webView.loadUrlAddData(UrlBuilder.getSocialRedirectUrl());
                }
			}
			webView.visibleAnimation();
			try {
				// Called by reflection, and only on versions above Honeycomb, so the options menu
				// is rebuilt for the new state.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					DebugLog.debug("invalidateOptionsMenu");
					final Method method = Class.forName("android.app.Activity")
							.getMethod("invalidateOptionsMenu");
					if (method != null) {
						method.invoke(activity);
					}
				}
			} catch (Exception e1) {
				DebugLog.error("menu invalidateOptionsMenu error");
			}
		} catch (Exception e) {
			DebugLog.error("webview setting error e:" + e.toString());
		}
	}

	public void createOptionsMenu(final Context activity, final Menu menu, final boolean isUse, final boolean is_openmenu) {
		buildMenu(activity, menu, isUse, is_openmenu, false);
	}

	/**
	 * Item ids here are the values onMenuItemSelected switches on, so changing one means changing
	 * both. The More submenu gets the implementation's entries first, then license and verify when
	 * verify is set, game init when isUse is set, one scale toggle when the display can fit, and
	 * always cache clearing. The last top-level item is close when is_openmenu is set and finish
	 * otherwise.
	 */
	public void buildMenu(final Context activity, final Menu menu, final boolean isUse, final boolean is_openmenu, boolean verify) {
		int resourceId = 0;
		menu.add(
				
						0,
						4,
						0,
						GgeeSession.getInstance().getResourceId(
								"R.string.ggee_jacket_webview_refresh"))

				.setIcon(
						GgeeSession
								.getInstance()
								.getResourceId("R.drawable.ggee_menu_refresh"));
		menu.add(
						0,
						1,
						0,
						GgeeSession.getInstance().getResourceId(
								"R.string.ggee_jacket_webview_help"))
				.setIcon(
						GgeeSession.getInstance().getResourceId(
								"R.drawable.ggee_menu_help"));
		menu.add(
						0,
						11,
						0,
						GgeeSession.getInstance().getResourceId(
								"R.string.ggee_menu_loader_notifications"))
				.setIcon(
						GgeeSession.getInstance().getResourceId(
								"R.drawable.ggee_menu_notifications"));
		menu.add(
				0,
				7,
				0,
				GgeeSession.getInstance().getResourceId(
						"R.string.ggee_jacket_webview_setting"))
				.setIcon(
						GgeeSession.getInstance().getResourceId(
								"R.drawable.ggee_menu_manage"));
		
		SubMenu submenu = menu.addSubMenu
			(0
			, 6
			, 0
			, GgeeSession.getInstance().getResourceId("R.string.ggee_Main_more_menu")
			);
		
		submenu.setIcon(GgeeSession.getInstance().getResourceId("R.drawable.ggee_menu_more"));
		impl.buildMoreMenu(submenu);
		if(verify) {
			submenu.add(
					0,
					5,
					0,
					GgeeSession.getInstance().getResourceId(
							"R.string.ggee_Main_about_licenses"));
			submenu.add(
					0,
					9,
					0,
					GgeeSession.getInstance().getResourceId(
							"R.string.ggee_jacket_webview_game_verify"));
		}
		if (isUse) {
			submenu.add(
							0,
							2,
							0,
							GgeeSession.getInstance().getResourceId(
									"R.string.ggee_jacket_webview_game_init"));
		}
		// The toggle offers the opposite of the current user setting: id 13 turns fitting off when
		// it is on, and id 12 turns it on otherwise.
		if (DisplayScale.isAppDisplayFit(activity.getResources())) {
			if (DisplayScale.getUserSetting(activity) == true) {
				resourceId = GgeeSession.getInstance().getResourceId(
						"R.string.ggee_jacket_webview_game_scale_off");
	        			submenu.add(
                        	0,
                        	13,
                        	0,
	      				resourceId
	      				);
			} else {
				resourceId = GgeeSession.getInstance().getResourceId(
					"R.string.ggee_jacket_webview_game_scale_on");
				submenu.add(
                        0,
                        12,
                        0,
	      				resourceId
	      				);
			}
		}
		submenu.add(
				0,
				0,
				0,
				GgeeSession.getInstance().getResourceId(
						"R.string.ggee_jacket_webview_clean"));
		
		if (is_openmenu) {
			menu.add(
							0,
							8,
							0,
							GgeeSession.getInstance().getResourceId(
									"R.string.ggee_jacket_webview_close"))
					.setIcon(
							GgeeSession
									.getInstance()
									.getResourceId(
											"R.drawable.ggee_menu_finish"));
		} else {
			menu.add(
							0,
							3,
							0,
							GgeeSession.getInstance().getResourceId(
									"R.string.ggee_MainFinish_OKButton"))
					.setIcon(
							GgeeSession
									.getInstance()
									.getResourceId(
											"R.drawable.ggee_menu_finish"));
		}
	}
	public void onKeyDownEvent(final KeyEvent event) {
		try {
			impl.onKeyDownEvent(event);
		} catch (Exception e) {
		}
	}
	public abstract void openUrl(final String url);
	/**
	 * The target is "package/activity". This app's own package means direct play. Another package
	 * is started with playtype "direct" and any stored parameters, which are then cleared. If that
	 * start throws and the package is the avatar package, the avatar platform path runs instead;
	 * any other failure falls through to viewing the fallback URL.
	 */
	public void launchTarget(final String target, final String url) {
		try {
			try {
				final String gameActivities[] = target.split("/");
				if (context.getPackageName().equals(gameActivities[0])) {
					startDirectPlay(this.appId);
				} else {
					final Intent intent = new Intent();
					
					intent.setClassName(gameActivities[0], gameActivities[1]);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("playtype",
							"direct");
					if(null != parameters) {
						intent.putExtra("arguments", parameters);
					}
					context.startActivity(intent);
					clearParameters();
				}
				// Returning here keeps a successful launch from also opening the URL.
				return;
			} catch (Exception exception) {
				if(target.split("/")[0].equals(ServerConfig.getInstance().getAvatarPackage())) {
					launchAvatarPlatform();
					return;
				}
			}
		} catch (Exception exception) {
			DebugLog.error("avatar platform error");
		}
		final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		try {	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception exception1) {
			DebugLog.error("jacket_browserLaunch url:" + url);
		}
	}

	public abstract void onPageMessage(final String type, final String message, final String dataSet); 

	/**
	 * Shows a confirm dialog for cache clearing, finish, game init and verify, and acts directly
	 * for the other items; unknown ids do nothing. Returns true only for cache clearing, help,
	 * settings and notifications.
	 */
	public boolean onMenuItemSelected(final Context context, final MenuItem menu, String appName) {

		DebugLog.debug("optionsItemSelected id:" + menu.getItemId());
		// The title and No button are set for every item, but only the dialog cases show the
		// builder.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		DialogHelper.applyStyle(builder);
		builder.setTitle(appName)
				.setNegativeButton(
						context.getString(GgeeSession.getInstance().getResourceId(
								"R.string.ggee_Main_No")), null);
		switch (menu.getItemId()) {
		case 0:
			builder.setMessage(
					context.getString(GgeeSession.getInstance().getResourceId(
							"R.string.ggee_jacket_webview_clean_message")))
					.setPositiveButton(
							context.getString(GgeeSession.getInstance().getResourceId(
									"R.string.ggee_Main_Yes")),
							new ClearCacheListener(this));
			builder.show();
			return true;
		case 3:
			builder.setMessage(
					context.getString(GgeeSession.getInstance().getResourceId(
							"R.string.ggee_MainFinish_Title")))
					.setPositiveButton(
							context.getString(GgeeSession.getInstance().getResourceId(
									"R.string.ggee_Main_Yes")),
							new FinishGameListener(this));
			builder.show();
			break;
		case 8:
			finishGame();
			break;

		case 1:
			showHelp();
			return true;
		case 2:
			builder.setMessage(
					context.getString(GgeeSession.getInstance().getResourceId(
							"R.string.ggee_jacket_webview_game_init_message")))
					.setPositiveButton(
							context.getString(GgeeSession.getInstance().getResourceId(
									"R.string.ggee_Main_Yes")),
							new GameInitListener(this));
			builder.show();
			return false;
		case 7:
			showSettings();
			return true;
		case 4:
			refreshPage();
			break;
		case 5:
			final LicenseDialog licenseDialog = new LicenseDialog(context);
			licenseDialog.show();
			break;
		case 10:
			final VersionDialog versionDialog = new VersionDialog(context);
			versionDialog.show(version);
			break;
		case 11:
			showNotifications();
			return true;
		case 9:
			builder.setMessage(
			context.getString(GgeeSession.getInstance().getResourceId(
					"R.string.ggee_jacket_webview_game_verify_message")))
					.setPositiveButton(
							context.getString(GgeeSession.getInstance().getResourceId(
									"R.string.ggee_Main_Yes")),
							new GameVerifyListener(this));
	        builder.show();
	        return false;
		case 12:
	        showScaleDialog(menu.getItemId());
	        break;
		case 13:
	        showScaleDialog(menu.getItemId());
	        break;
		}

		return false;
	}
	
	public abstract void finishGame();

	/**
	 * Menu id 13 asks to turn fitting off and any other id asks to turn it on; the listener
	 * applies the choice only after confirmation.
	 */
	public void showScaleDialog(final int menuid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		boolean isFitScale = true;
		if(menuid != 13) {
			isFitScale = true;
		} else {
			isFitScale = false;
		}
		builder.setMessage(
				context.getString(GgeeSession.getInstance().getResourceId(
						"R.string.ggee_jacket_webview_game_scale_msg")))
				.setPositiveButton(
						context.getString(GgeeSession.getInstance().getResourceId(
								"R.string.ggee_jacket_webview_game_scale_ok")),
						new ScaleDialogListener(this, isFitScale))
				.setNegativeButton(context.getString(GgeeSession.getInstance().getResourceId("R.string.ggee_cancel")), null);
		builder.show();
	}
	
	public void onKeyUpEvent(final KeyEvent event) {
		try {
			impl.onKeyDownEvent(event);
		} catch (Exception e) {
		}
	}

	public abstract void startDirectPlay(String appId);

	public abstract void onViewReady();
	
	/**
	 * Loads the redirect URL with the given post data. Before openMenuPage has run, the referer
	 * code is appended, so "targetPageCode=AMLAUNCH" becomes
	 * "targetPageCode=AMLAUNCH&refererPageCode=1". A null or empty url skips setting post data,
	 * and a disconnected network shows the offline page.
	 */
	public void loadUrlWithParams(String url) {
		final ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!NetworkState.isConnected(cm)) {
	         webView.showOfflinePage();
		} else {
			  if(null != url && 0 < url.length()) {
					if(!initialized) {
						url = url + "&refererPageCode=1";
					}
					webView.setAddPostData(url);
			  }
			webView.loadUrlAddData(UrlBuilder.getSocialRedirectUrl());
		}
	}
	
	public abstract void onGameInit();
	public abstract void onAvatarCleared();
	public abstract void onGameVerify();
	public abstract void openAvatarPlatform();
 
	/**
	 * GameHandler keeps pushing this message back while the splash animates, then starts direct
	 * play.
	 */
	public void scheduleDirectPlay() {
		handler.sendEmptyMessageDelayed(327688, 1000);
	}

	public void reloadImpl() {
		impl.onReload();
	}

	public String[] getParameters() {
		DebugLog.debug("getParameters:" + parameters);
		return parameters;
	}

	public void clearParameters() {
		DebugLog.debug("clearParameters");
		parameters = null;
	}
	/**
	 * Errors, such as having no web view yet, are ignored.
	 */
	public void clearCache() {
		try {
			DebugLog.debug("cleanCache");
			webView.clearCache(true);
		} catch (Exception e) {
		}
	}


	/**
	 * Posts the help target code and loads it through the redirect URL; showSettings does the same
	 * for the settings page.
	 */
	public void showHelp() {
		try {
			final StringBuilder url = new StringBuilder("targetPageCode=HELP").append("&refererPageCode=").append("1");
			webView.setAddPostData(url.toString());
			webView.loadUrlAddData(UrlBuilder.getSocialRedirectUrl());
		} catch (Exception e) {
		}
	}

	/**
	 * Message 7 has no case in GameHandler, so the mail setting URL reaches the implementation's
	 * handleMessage.
	 */
	public void showNotifications() {
	    try {
		final Message msg = handler.obtainMessage(
		      7, UrlBuilder.getMailSettingUrl());
		handler.sendMessage(msg);
	    } catch (Exception e) {
	    }
	}

	public void showSettings() {
	      try {
		    final StringBuilder url = new StringBuilder("targetPageCode=SETTING").append("&refererPageCode=").append("1");
		    webView.setAddPostData(url.toString());
		    webView.loadUrlAddData(UrlBuilder.getSocialRedirectUrl());
	      } catch (Exception e) {
	      }
	}

	public void refreshPage() {
		try {
			impl.refreshPage();
		} catch (Exception e) {
		}
	}

	/* activity life cycle */
	public void onStart() {
		// Each lifecycle call forwards to impl without a null check, so openMenuPage or startGame
		// must have run first.
		DebugLog.verbose("onStart()");
		impl.onStart();
	}

	public void onResume() {
		DebugLog.verbose("onResume()");
		impl.onResume();

	}

	public void onPause() {
		DebugLog.verbose("onPause()");
		impl.onPause();

	}

	public void onStop() {
		DebugLog.verbose("onStop()");
		impl.onStop();

	}

	/**
	 * The implementation cleans up first; then the drawables under the main layout are released,
	 * and a failure there is only logged.
	 */
	public void onDestroy() {
		DebugLog.verbose("onDestroy()");
		impl.onDestroy();
  		try {
	        final View v = getActivity().findViewById(
					ResourceHelper.getInstance().getResourceId("id",
						    "ggee_main_layout"));
			releaseView(v);
		} catch (Exception e) {
			DebugLog.exception("cleanupView error", e);
		}
	}
}
