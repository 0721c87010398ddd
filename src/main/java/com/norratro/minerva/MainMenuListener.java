/*
 * Carries out the option picked from the main menu dialog. mainMenu turns the position into an
 * action code, and the code opens the account menu, reloads the web view, exits the app, or
 * toggles background music. Exit and BGM changes go through the activity's shared playbackManager
 * and the saved GameSettings flag. Any exception is logged and not passed back to the dialog.
 */
package com.norratro.minerva;

import android.content.DialogInterface;
import android.os.Process;
import android.view.View;

import com.norratro.minerva.common.GameSettings;
import com.norratro.minerva.common.Logger;

/**
 * @class com.norratro.minerva.MainMenuListener.java
 * 
 * @brief メインメニューのリスナークラスです.
 */
class MainMenuListener implements DialogInterface.OnClickListener {

	final MinervaActivity activity;

	MainMenuListener(final MinervaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	   try {
        // Case values are action codes from mainMenu, which is why 3 is handled before 2.
        switch (this.activity.mainMenu.getAction(which)) {
	        case 1: // マイアカウント
	        	this.activity.showAccountMenu();
	            break;
	        case 3: // WebViewの再読み込み
	            if (this.activity.webView != null) {
	            	this.activity.webView.reload();
	            	// Focus moves back to the web view after the reload so key input keeps going
	            	// to the page.
	            	this.activity.webView.requestFocus(View.FOCUS_DOWN);
	            }
	            break;
	        case 2: // アプリ終了
	        	// Sound is released before finish, and killProcess then ends the whole process
	        	// right away.
	        	if (this.activity.playbackManager != null) {
	    			this.activity.playbackManager.destroy();
	    		}
	            this.activity.finish();
	            System.gc();
	            Process.killProcess(Process.myPid());
	            break;
	        case 4: // BGM設定の切り替え
	            // The saved flag is flipped. Turning BGM off saves false and destroys the sound
	            // manager. Turning it on saves true, re-initialises the manager and asks the page
	            // to restart its BGM.
	            if (GameSettings.isBgmEnabled()) {
	            	GameSettings.setBgmEnabled(this.activity.hostActivity, false);
	            	if (this.activity.playbackManager != null) {
	        			this.activity.playbackManager.destroy();
	        		}
	            } else {
	            	GameSettings.setBgmEnabled(this.activity.hostActivity, true);
	            	if (this.activity.playbackManager != null) {
	        			this.activity.playbackManager.init();
	        		}
	                if (this.activity.webView != null) {
	                	this.activity.webView.restartBgm();
	                }
	            }
	            // Either branch ends by clearing the web view cache.
	            if (this.activity.webView != null) {
	            	this.activity.webView.clearCache(true);
	            }
	        default:
	        }
	   } catch (Exception e) {
		   Logger.logError("SettingDialogListener error", e);
	   }
	}

}
