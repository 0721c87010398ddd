/*
 * Builds and drives a game-menu screen around a GameMenuWebView. It places the web view in its
 * layout, wires the menu buttons to the callback, and manages a sliding drawer plus a transparent
 * overlay that hosts a second web view. One of the createWebView overloads must run first, because
 * they fill webView, transparentView, m_handler and m_cookieUrl, which handleMessage, key dispatch
 * and the overlay methods read later. Handler messages load URLs, open or close the drawer, and
 * show or hide the overlay. Keys go to the overlay while it is shown and to the main web view
 * otherwise, and onDestroy tears both web views down.
 */
package com.norratro.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ShareHelper;

public class SnsGameMenu extends GameWebViewBase {

	/**
	 * Records the visibility last given to transparentView by openTransparentView and
	 * closeTransparentView.
	 */
	private int m_transparentVisibility = View.VISIBLE;
	/**
	 * Set only in the drawer's open and close listeners, not by setDrawerOpen; handleMessage
	 * checks it so a drawer already in the requested state is not animated again.
	 */
	boolean drawerOpen;
	/**
	 * Kept with m_cookieUrl from the core createWebView so openTransparentView can pass the same
	 * handler and cookie URL to each overlay web view.
	 */
	Handler m_handler;
	private String m_cookieUrl;
	/**
	 * Overlay web view; replaced and destroyed on each openTransparentView call, and destroyed in
	 * onDestroy.
	 */
	private SNSTutorialWebView m_web = null;
	ExtSlidingDrawer drawer;
	TextView titleView;
	GameMenuWebView webView;
	private RelativeLayout transparentView;	

	/**
	 * Core setup used by the other two overloads: builds the web view through the superclass,
	 * fills it into the web layout, caches the overlay container, handler and cookie URL, and
	 * routes the main button to the callback. Any exception is only logged, and the method still
	 * returns the current webView field.
	 */
	@Override
	protected GameMenuWebView createWebView(final Activity activity,String appId,String cookieUrl,ProgressBar progress,String version,boolean isOpenMenu,Handler handler,WebViewCallback callback) {
		try {
			webView=super.createWebView(activity,appId,cookieUrl,progress,version,isOpenMenu,handler,callback);
			DebugLog.debug("initBase");
			
			m_handler = handler;
			m_cookieUrl = cookieUrl;
			RelativeLayout webLayout = (RelativeLayout)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_web_view"));
			webLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			transparentView = (RelativeLayout)getActivity().findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_transparent_view"));

			webView.setAddPostData("refererPageCode=1");
			
			ImageButton btnMain = (ImageButton)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_btn_image"));
			btnMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getCallback().onMainButtonClick();
				}
			});

		} catch (Exception _e) {
			DebugLog.error("initInGame error e:" + _e.toString());
		}
		return webView;
	}
	/**
	 * Opens straight into the web content: runs the core setup with the open-menu flag set, then
	 * hides the drawer and the splash layout. Unlike the titled overload it sets no drawer
	 * listeners and wires no start, update or share buttons.
	 */
	@Override
	public GameMenuWebView createWebView(final Activity activity,String appId,String cookieUrl,String version,final Handler handler,final WebViewCallback callback) {
		
		ProgressBar progress=(ProgressBar)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_progressbar"));
		createWebView(activity,appId,cookieUrl,progress,version,true,handler,callback);
		 
		 getActivity().findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main")).setVisibility(View.GONE);
		 getActivity().findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_layout_splash")).setVisibility(View.GONE);
		return webView;
		
	}
	/**
	 * Full menu setup: runs the core setup with the open-menu flag cleared, fills the title and
	 * version labels, and opens the drawer. Listeners swap the two section images and move focus
	 * between the title and the web view. It then wires touch and button handlers and starts the
	 * splash; a failure while wiring them returns early, so the splash is not started.
	 */
	@Override
	public GameMenuWebView createWebView(final Activity activity,String appId,String cookieUrl,String title,String version,boolean isOpenMenu,Handler handler,WebViewCallback callback) {
		DebugLog.debug("init");
		
		ProgressBar progress=(ProgressBar)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_progressbar"));
		webView=createWebView(activity,appId,cookieUrl,progress,version,false,handler,callback);
		titleView = (TextView)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_title"));
		titleView.setText(title);
		final TextView appVersion = (TextView)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_version"));
		// A version of "1.2" shows as "Ver. 1.2".
		appVersion.setText("Ver. " + version);

		try {
			titleView = (TextView)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_title"));
			drawer = (ExtSlidingDrawer) activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main"));
		} catch (Exception _e) {
			DebugLog.error("layout error e:" + _e.toString());
		}
		// The listeners are installed after this call; drawerOpen stays false until onDrawerOpened
		// runs.
		drawer.animateOpen();
		
		// On open the first section image shows, the second hides and focus moves to the title;
		// the close listener below reverses the images and returns focus to the web view.
		drawer.setOnDrawerOpenListener(new DrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				DebugLog.debug("onDrawerOpened");
				titleView.requestFocus();
				ImageView imageView01 = (ImageView)drawer.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_bg_menu_section_image_01"));
				imageView01.setVisibility(View.VISIBLE);
				ImageView imageView02 = (ImageView)drawer.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_bg_menu_section_image_02"));
				imageView02.setVisibility(View.GONE);

				drawerOpen=true;
				TextView title = (TextView)drawer.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_title"));
				title.requestFocus();		
			}
		});
		drawer.setOnDrawerCloseListener(new DrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				DebugLog.debug("onDrawerClosed");		
				webView.requestFocus();
				ImageView imageView01 = (ImageView)drawer.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_bg_menu_section_image_01"));
				imageView01.setVisibility(View.GONE);
				ImageView imageView02 = (ImageView)drawer.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_bg_menu_section_image_02"));
				imageView02.setVisibility(View.VISIBLE);
				drawerOpen=false;
			}
		});
		

		try {
			final RelativeLayout header = (RelativeLayout) activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_header_layout"));
			// Header and content area each get their own MenuTouchListener bound to this menu.
			header.setOnTouchListener(new MenuTouchListener(this));
			final RelativeLayout menu = (RelativeLayout) activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_content"));
			menu.setOnTouchListener(new MenuTouchListener(this));

			Button btnStart = (Button)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_btn_start"));
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugLog.debug("onClick");
					getCallback().startGame();
				}
			});
			Button btnUpdate = (Button)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_btn_update"));
			btnUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugLog.debug("update");
					getCallback().updateGame();
				}
			});
			
			Button btnShare = (Button)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_btn_share"));
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DebugLog.debug("share");
					new ShareHelper(getContext(),getAppId(),getVersion()).share();
				}
			});

		} catch (Exception _e) {
			DebugLog.debug("GameMenu error e:" + _e.toString());
			return webView;
		}

		// Splash errors are ignored; the web view is returned either way.
		try {
			final TextView titleLabel = (TextView)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_title"));			
			final GameMenuSplash splash = (GameMenuSplash)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_game_menu_layout_splash"));
			splash.set(titleLabel);
			splash.start();
		} catch (Exception _e) {
		}	
		return webView;
	}
	@Override
	public void refreshPage(){
        
		webView.reload();
	}
	/**
	 * Treats the int as a drawable resource id and shows it on the app icon button.
	 */
	@Override
	public void dispatchIntEvent(int _intValue) {
		ImageView btnIcon = (ImageView)getActivity().findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_btn_appli"));
		btnIcon.setImageResource(_intValue);
	}	
	
	/**
	 * After an update is applied, hides the update section, shows the share section and sets the
	 * version label to the new version; lookup errors are only logged.
	 */
	@Override
	public void dispatchActivityEvent(final Activity activity, final String _version) {
		try {
			DebugLog.debug("invisibleGameUpdate");
			LinearLayout update_visible = (LinearLayout)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_layout_update_visible"));
			update_visible.setVisibility(View.GONE);
			LinearLayout share_visible = (LinearLayout)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_layout_share_visible"));
			share_visible.setVisibility(View.VISIBLE);
			final TextView appVersion = (TextView)activity.findViewById(GgeeSession.getInstance().getResourceId("R.id.ggee_menu_main_game_version"));
			appVersion.setText("Ver. " + _version);
		} catch (Exception _e) {
			DebugLog.error("updateView error e:" + _e.toString());
		}
	}
	
	/**
	 * Dispatches on the message's what code; any other code is ignored. For the URL cases obj must
	 * be a String, or the cast throws.
	 */
	@Override
	public void handleMessage(Message _message) {
		switch (_message.what) {
		// Loads obj in the main web view through loadUrlAddData.
		case 7:
			DebugLog.debug("HANDLER_TYPE_OPEN_URL");
			String url = (String) _message.obj;	
			webView.loadUrlAddData(url);			
			break;

		case 327681://メニュー閉じる
			if (drawerOpen) {
				setDrawerOpen(false);
			}
			break;
		case 327682://メニュー開く
			if (!drawerOpen) {
				setDrawerOpen(true);
			}
			break;
		// Same as the close case: closes the drawer only if it is open.
		case 327683:
			if (drawerOpen) {
				setDrawerOpen(false);
			}
			break;
			
		// Shows the overlay starting at obj; openTransparentView does nothing while the main web
		// view is not shown.
		case 458754:
			DebugLog.debug("HANDLER_TYPE_OPEN_TRANSPARENT_VIEW");
			String openurl = (String) _message.obj;	
			openTransparentView(openurl);	
			break;

		// Hides the overlay and loads obj in the main web view.
		case 458755:
			DebugLog.debug("HANDLER_TYPE_CLOSE_TRANSPARENT_VIEW");
			String closeurl = (String) _message.obj;	
			closeTransparentView(closeurl);		
			break;

		default:
			break;
		}
	}
	/**
	 * Rebuilds the overlay only while the main web view is on screen. It clears the container,
	 * stops and destroys any previous overlay web view, adds a fresh SNSTutorialWebView plus a
	 * centered large progress bar, and hands both to setup with the saved handler, cookie URL and
	 * the given URL.
	 */
	private void openTransparentView(final String _url){
		DebugLog.debug("openTransparentView() url:" + _url + " mWeb.isShown():" + webView.isShown());
		if (webView.isShown()) {
			transparentView.removeAllViews();
			if (this.m_web != null) {
				this.m_web.stopLoading();
				this.m_web.destroy();
			}

			// Added right after removeAllViews, so it is child 0 of the container, which
			// onKeyDownEvent relies on.
			this.m_web = new SNSTutorialWebView(this.getContext());
			transparentView.addView(this.m_web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			ProgressBar loadingBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleLargeInverse);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			transparentView.addView(loadingBar, lp);
			this.m_web.setup(this.m_handler, getAppId(), getOrientation(), this.m_cookieUrl, _url, loadingBar, getVersion());

			transparentView.setVisibility(View.VISIBLE);
			this.m_transparentVisibility = View.VISIBLE;
			transparentView.requestFocus();
		}
	}
	/**
	 * drawer is set only by the titled createWebView overload; the NullPointerException it throws
	 * when that overload never ran is dropped here.
	 */
	private void setDrawerOpen(boolean _open) {
		try {
			if(_open){
				drawer.animateOpen();
			}else{
				drawer.animateClose();
			}
		} catch (NullPointerException _e) {
		}
	}
	
	/**
	 * Hides the overlay but keeps its web view, which the next openTransparentView destroys; the
	 * main web view then takes focus and loads the given URL.
	 */
	private void closeTransparentView(final String _url){
		DebugLog.debug("closeTransparentView() url:" + _url);
		transparentView.setVisibility(View.GONE);
		this.m_transparentVisibility = View.GONE;

		webView.requestFocus();
		webView.loadUrlAddData(_url);	
		
	}
	
	/**
	 * isShown is false if the container or any ancestor is hidden, so keys then fall through to
	 * the main web view.
	 */
	@Override
	public void onKeyDownEvent(KeyEvent _event) {
		if(transparentView.isShown()){
			transparentView.getChildAt(0).dispatchKeyEvent(_event);
		} else {
			webView.dispatchKeyEvent(_event);
		}		
	}
	
	@Override
	public void buildMoreMenu(SubMenu _subMenu) {
		DebugLog.debug("addSubMenu");
	}
	
	@Override
	public void onResume() {
		DebugLog.info("onResume()");	
		
	}
	@Override
	public void onPause(){
		DebugLog.info("onPause()");		
	}
	
	@Override
	public void onStop() {
		DebugLog.info("onStop()");		
	}
	
	/**
	 * Detaches the clients before destroying each web view and nulls the fields, so a repeated
	 * call skips views already destroyed; exceptions are only logged.
	 */
	@Override
	public void onDestroy() {
		DebugLog.info("onDestroy()");		
		try{
			if (webView != null) {		  
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.destroy();
				webView=null;
			}
			
			if (m_web != null) {	      
				m_web.stopLoading();
				m_web.setWebChromeClient(null);
				m_web.setWebViewClient(null);
		        m_web.destroy();
				m_web=null;
			}	        	
	    }catch(Exception _e){
  	  DebugLog.error("onDestroy() e:" + _e.toString());
	    }		
	}

}
