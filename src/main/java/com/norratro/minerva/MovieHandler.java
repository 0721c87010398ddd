/*
 * Reacts to playback events from the video view and walks the activity's movieQueue, whose head is
 * the video now playing. On init it sizes and shows the player for the head entry; on prepare it
 * may pause background sound. On completion it removes the head and starts the next entry. When
 * the queue is empty it hides the player, fades in the web view, resumes sound and shows the
 * frame. UiHandler relies on an empty queue meaning nothing is playing.
 */
package com.norratro.minerva;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norratro.minerva.common.Logger;
import com.norratro.minerva.media.VideoData;

/**
 * @class com.norratro.minerva.MovieHandler.java
 * 
 * @brief 動画再生関係の処理を行うハンドラです.
 */
class MovieHandler extends Handler {

	final MinervaActivity activity;

	MovieHandler(final MinervaActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void handleMessage(final Message msg) {
    	try {
	        switch (msg.what) {
	        case 1:
	        	Logger.logDebugWithTag("MinervaMovieHandler", "HANDLER_MSG_MOVIE_INITIALIZED");
	        	// The head stays queued until completion.
	        	VideoData movie = this.activity.movieQueue.peek();
	        	//アスペクト比制御
	            if (movie.getAspectMode() == 3) {
	            	//動画の縦横比無視して、フルで表示
	            	this.activity.movieLayout.updateViewLayout(this.activity.videoView, this.activity.movieFillParams);
	            }
	            else {
	            	//default (2): 動画の比率保ったまま、中央に配置（＝黒枠つく）
	            	this.activity.movieLayout.updateViewLayout(this.activity.videoView, this.activity.movieCenterParams);
	            }
	        	// Making the video view visible is what makes setFrameMenuVisibility refuse to
	        	// show the frame during playback.
	        	this.activity.movieLayout.setVisibility(View.VISIBLE);
		        this.activity.videoView.setVisibility(View.VISIBLE);
		        this.activity.videoView.requestFocus();
		        break;
	        case 2:
	        	Logger.logDebugWithTag("MinervaMovieHandler","HANDLER_MSG_MOVIE_PREPARED");
	            // msg.obj carries a Boolean; when true, background sound is paused for the video.
	            // Sound is resumed only after the last queued video ends.
	            if ((Boolean) msg.obj) {
	            	this.activity.playbackManager.pause();
	            }
	            break;
	        case 3:
	        	Logger.logDebugWithTag("MinervaMovieHandler", "HANDLER_MSG_MOVIE_COMPLETION");
	        	// The finished head is removed first, so peek now returns the next video. For
	        	// example, with [op, a] queued, op finishes, a becomes head and starts, and only
	        	// after a finishes does the empty branch run.
	        	this.activity.movieQueue.poll();
	        	VideoData nextMovie = this.activity.movieQueue.peek();
		        if (nextMovie != null) {
		        	Logger.logDebugWithTag("MinervaMovieHandler", " +++++ play next video");
		            this.activity.videoView.initVideoSettings(nextMovie);
		        }
		        else {
		        	Logger.logDebugWithTag("MinervaMovieHandler", " +++++ end video");
		            // Player and layout are removed from the layout, and focus goes back to the
		            // web view.
		            this.activity.movieLayout.setVisibility(View.GONE);
		            this.activity.videoView.setVisibility(View.GONE);
		            this.activity.webView.requestFocus();
		            this.activity.webView.startAnimation(this.activity.webFadeIn);
		            this.activity.playbackManager.resume();
		            this.activity.setFrameMenuVisibility(true);
		        }
	            break;
	        default:
	        	Logger.logWarning("MinervaMovieHandler", "Unknown Message!:" + msg.what);
	        	break;
	        }
    	} catch (Exception e) {
    		// Any exception, such as a null head on the init message or a non-Boolean obj, is
    		// logged so the handler keeps running.
    		Logger.logError("MinervaMovieHandler", e);
    	}
    }
}
