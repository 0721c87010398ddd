/*
 * Dispatches UI messages posted to the activity's uiHandler. It queues videos, closes the loading
 * dialog and loads the login page, locks or shows the frame, opens dialogs, follows link buttons,
 * toggles the side menu, clears the web cache and opens the main menu. Each code expects a
 * specific type in msg.obj, and any exception is caught and logged.
 */
package com.norratro.minerva;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norratro.sdk.res.Sounds;
import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;
import com.norratro.minerva.media.VideoData;

/**
 * UI系処理を行うハンドラです.
 */
class UiHandler extends Handler {

	final MinervaActivity activity;

	UiHandler(final MinervaActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(final Message msg) {
    	try {
	        switch (msg.what) {
	        case 0:
	        	Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_MOVIE_SET");
	            String url = (String) msg.obj;
	            // The video is built from the URL string. contains uses VideoData.equals, so a
	            // video equal to one already queued or playing is dropped with a warning.
	            VideoData video = new VideoData(this.activity.hostActivity);
	            video.parseMovieInfo(url);
	            if (!this.activity.movieQueue.contains(video)) {
	            	//キューが空ならすぐに再生する
	                if (this.activity.movieQueue.peek() == null) {
	                	// Nothing is playing, so the video becomes head and starts at once.
	                	// Otherwise it is only appended: with [op] playing, a new video b waits
	                	// for MovieHandler's completion step.
	                	this.activity.movieQueue.offer(video);
	                    this.activity.videoView.initVideoSettings(video);
	                }
	                else {
	                	this.activity.movieQueue.offer(video);
	                }
	            }
	            else {
	                Logger.logWarning("MinervaUiHandler", "HANDLER_MSG_MOVIE_SET: duplicate video data!!!");
	            }
	            break;
	        case 4:
	        	Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_GOT_USERINFO");
	            // The loading dialog from initViews is closed if it is still open, then the login
	            // page is loaded.
	            if ((this.activity.loadingDialog != null) && this.activity.loadingDialog.isShowing()) {
	            	this.activity.loadingDialog.dismiss();
	            }
	            if (this.activity.webView != null) {
	            	this.activity.webView.loadUrl(ServerUrl.getLoginUrl());
	            }
	            break;
	        case 5:
	            //フレーム系を表示させてよい状態かどうか　true:許可する　false hiddenの状態に固定化する
		        Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_FRAME_MENU_VISIBLE");
	            // With arg1 equal to 2 the choice is also latched: false sets frameMenuHidden, so
	            // later show requests are ignored until another arg1 2 message arrives with true.
	            // With any other arg1, the frame is shown or hidden just this once.
	            boolean visible = (Boolean) msg.obj;
                if (msg.arg1 == 2){
                    if (visible == false) {
                    	this.activity.frameMenuHidden = true;
                    }
                    else {
                    	this.activity.frameMenuHidden = false;
                    }
                }
	            this.activity.setFrameMenuVisibility(visible);
	            break;
	        case 6:
	            // msg.obj is an Integer dialog id, handled as described in dialogShow.
	            int id = (Integer) msg.obj;
		        Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_SHOW_DIALOG id:" + id);
                this.activity.dialogShow(id);
	            break;
	            
	        case 7:
	        	Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_LINK_BUTTON_CLICK");
	            String linkUrl = (String) msg.obj;
	            //効果音
	            this.activity.playbackManager.playSe(this.activity.webView.getContext(), Sounds.click);
	            // The link is loaded with focus on the web view, and the side menu closes after
	            // the click sound.
	            this.activity.webView.loadUrlAndFocus(linkUrl);
	            this.activity.setSubmenuVisibility(false);
	            break;
	        case 8:
	        	Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_MENU_CLICK");
	            //効果音
	            this.activity.playbackManager.playSe(this.activity.webView.getContext(), Sounds.click);
	            // Toggles the side menu: it opens when not visible and closes otherwise.
	            this.activity.setSubmenuVisibility(this.activity.menuView.getVisibility() != View.VISIBLE);
	            break;
	            
	        case 10:
	        	Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_WEB_CLEAR_CACHE");
	            // true also removes cached files on disk, not only the in-memory cache.
	            this.activity.webView.clearCache(true);
	            break;
	            
	        case 11:
	            Logger.logDebugWithTag("MinervaUiHandler", "HANDLER_MSG_WEB_CLEAR_CACHE");
	            //効果音
	            this.activity.playbackManager.playSe(this.activity.webView.getContext(), Sounds.click);
	            // Opens the same main menu as the hardware menu key.
	            this.activity.showMainMenu();
	            break;
	            
	        default:
	            Logger.logWarning("MinervaUiHandler", "Unknown Message!:" + msg.what);
		        break;
	        }
    	} catch (Exception e) {
    		Logger.logError("MinervaUiHandler", e);
    	}
    }
}
