package com.norratro.minerva.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.norratro.minerva.common.Logger;

/**
 * <code>MinervaVideoView</code> は、動画再生を行うView
 */
public class MinervaVideoView extends VideoView
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

	static String TAG = "MinervaVideoView";

	/** 完了通知用Handler **/
	private Handler handler;

	/** キャンセル可能か **/
	private boolean cancelable = true;

	/** リピート再生 **/
	private boolean repeatable = false;

	/** ゲーム内BGM停止可能か(不要か) **/
	private boolean bgmSuspendable = true;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public MinervaVideoView(Context context) {
		super(context);
		registerListeners();
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs attrs
	 */
	public MinervaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListeners();
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs attrs
	 * @param defStyle defStyle
	 */
	public MinervaVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerListeners();
	}

	/**
	 * 指定したメッセージを送信する
	 * 
	 * @param what what
	 */
	private void sendMessage(int what) {
		// Handler message codes: 1 means playback was requested, 2 means prepared (with the
		// BGM-suspend flag), and 3 means playback ended. If no handler is set, messages are
		// dropped.
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 指定したメッセージ(フラグ付)を送信する
	 * 
	 * @param what what
	 * @param flag フラグ
	 */
	private void sendMessageWithFlag(int what, boolean flag) {
		if (handler != null) {
			// obj carries a Boolean, for example Boolean.TRUE when the game BGM may be suspended.
			Message msg = handler.obtainMessage(what, flag);
			handler.sendMessage(msg);
		}
	}

	/**
	 * リスナー登録を行う
	 */
	private void registerListeners() {
		// The view registers itself as the listener. Calling these setters again from outside
		// replaces these callbacks, and then message 3 and the prepare handling stop.
		setOnCompletionListener(this);
		setOnErrorListener(this);
		setOnPreparedListener(this);
	}

	/**
	 * 動画再生を強制的に終了する
	 * 
	 */
	private void forceStop() {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ forceStop");

		// Message 3 is sent even when nothing was playing, so a back press after completion yields
		// another 3. Receivers must tolerate repeats. A preparing or paused movie is stopped and
		// released too, so it does not start after the end message.
		stopPlayback();
		// 再生終了を通知
		sendMessage(3);
	}

	/**
	 * ハンドラを設定する
	 * @param handler 設定対象
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Videoの設定を行う
	 * 
	 * @param data　データ
	 */
	public void initVideoSettings(VideoData data) {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ initVideoSettings(MinervaVideoData)");

		// A null data sends no message at all.
		if (data != null) {
			// 1. 設定の反映
			cancelable = data.isCancelable();
			repeatable = data.isRepeatable();
			bgmSuspendable = data.isGameBgmSuspendable();

			boolean isError = false;
			// 2. Uri チェック
			Uri uri = data.getUri();

			// Uri.EMPTY is compared by reference. Message 1 goes out right after setVideoURI,
			// before preparation has finished.
			if (uri != null && uri != Uri.EMPTY) {
				// 3. Set File System
				setVideoURI(uri);

				// 4. start (再生開始を通知)
				sendMessage(1);
			} else {
				Logger.logError(TAG, "Movie file error");
				isError = true;
			}

			// 5. Error Handle (再生終了を通知)
			if (isError) {
				sendMessage(3);
			}
		}

	}

	/**
	 * onCompletion
	 * 
	 * @param mp　MediaPlayer
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ onCompletion");
		// 再生終了を通知
		sendMessage(3);
	}

	/**
	 * onError
	 * 
	 * @param mp　MediaPlayer
	 * @param what　what
	 * @param extra　extra
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logError(TAG, "+++++++++++++++ onError(" + what + ", " + extra + ")");

		forceStop();
		// Returning false leaves the error unconsumed, so VideoView's own error handling also
		// runs.
		return false;
	}

	/**
	 * onKeyDown
	 * 
	 * @param keyCode　KeyCode
	 * @param event　イベント
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ onKeyDown");

		boolean result = false;

		switch (keyCode) {
			// Back always stops playback, whatever cancelable is set to.
			case KeyEvent.KEYCODE_BACK:
				// Back key
				forceStop();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			Logger.logDebugWithTag(TAG, "+++++++++++++++ onInfo");

			switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					Logger.logDebugWithTag(TAG, "****** BUFFERING START");
					break;

				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					Logger.logDebugWithTag(TAG, "****** BUFFERING END");
					break;
			}
			return false;
		}
	};

	/**
	 * onPrepared
	 * 
	 * @param mp　MediaPlayer
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ onPrepared");

		// BGM制御を開始
		sendMessageWithFlag(2, bgmSuspendable);

		// ループ再生の設定
		if (repeatable) {
			// Looping is only ever switched on here, following repeatable.
			mp.setLooping(true);
		}

		// API 16以下ではバッファリング情報を監視する
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			// VideoView.setOnInfoListener exists only from API 17, so on older versions the
			// listener is attached to the MediaPlayer directly.
			mp.setOnInfoListener(infoListener);
		}

		// 6. video start
		mp.start();
	}

	/**
	 * onTouchEvent
	 * 
	 * @param event　イベント
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.logDebugWithTag(TAG, "+++++++++++++++ onTouchEvent");

		boolean result = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (cancelable) {
					forceStop();
				}
				// ACTION_DOWN is consumed even when the video is not cancelable, so taps never
				// reach VideoView's default touch handling.
				result = true;
				break;
			default:
				result = super.onTouchEvent(event);
				break;
		}

		return result;
	}
}
