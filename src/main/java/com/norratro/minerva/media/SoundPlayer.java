package com.norratro.minerva.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.norratro.minerva.common.Logger;

/**
 * BGMとSEを再生する為のクラス
 * 
 */
public class SoundPlayer {

	private static String TAG = "Player";

	/** プレイヤー */
	MediaPlayer player = null;

	/**
	 * 再生対象のデータ
	 */
	private String source = null;

	/**
	 * 状態の保持
	 * 再生途中のプレイヤーを
	 * isPlayingで取得する場合、Trueが戻ってくる為対応
	 */
	private boolean paused = false;

	/**
	 * 再生対象のリソースID
	 */
	private int resourceId = -1;

	/**
	 * 指定したリソースIDが再生対象かを判定する
	 * @return 一致し、停止されていない(再生中か一時停止中の)場合true
	 */
	public boolean isResourceId(int id) {
		return (resourceId == id && (paused || player.isPlaying()));
	}

	/**
	 * Pause
	 */
	public void pause() {
		Logger.logDebugWithTag(TAG, "pause()");

		try {
			// paused is set even when there is no player. A later play() then creates a player
			// without starting it until resume.
			paused = true;
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} catch (Exception e) {
			Logger.logError(TAG, "pause error", e);
		}
	}

	/**
	 * 再生
	 * 
	 * @param context
	 * @param resId
	 * @param repeat
	 */
	public void play(Context context, int resId, boolean repeat) {
		// 既存のプレイヤーを破棄
		if (player != null) {
			// The previous player is released and resourceId reset before the new player is
			// created.
			destroy();
		}

		//プレイヤーを作成する
		player = MediaPlayer.create(context, resId);
		player.setLooping(repeat);

		//終了リスナー
		if (!repeat) {
			// Only one-shot players release themselves on completion. Looping players stay until
			// destroy.
			player.setOnCompletionListener(completionListener);
		}

		//一時停止中の場合、再生を開始しない
		if (!paused) {
			player.start();
		}

		//Playしたデータを保持
		resourceId = resId;
	}

	/**
	 * Resume
	 * Pause状態を解除(再生)
	 */
	public void resume() {
		Logger.logDebugWithTag(TAG, "resume()");

		try {
			paused = false;
			if (player != null && !player.isPlaying()) {
				player.start();
			}
		} catch (Exception e) {
			Logger.logError(TAG, "resume error", e);
		}
	}

	/**
	 * Stop
	 */
	public void stop() {
		Logger.logDebugWithTag(TAG, "stop()");
		try {
			if (player != null) {
				// This pauses rather than stops, keeping the position and resourceId. paused stays
				// false, so a new play starts playing at once.
				player.pause();
			}
		} catch (Exception e) {
			Logger.logError(TAG, "stop error", e);
		}
	}

	/**
	 * Destroy
	 * 演奏終了時などに破棄を行う
	 */
	public void destroy() {
		Logger.logDebugWithTag(TAG, "destroy()");

		try {
			if (player != null) {
				player.reset(); //Playerをリセットする
				player.release(); //リソースを開放
				player = null;
			}

			//関連情報の初期化
			source = null;
			resourceId = -1;

		} catch (Exception e) {
			Logger.logError(TAG, "destroy error", e);
		}
	}

	/**
	 * CompletionListener
	 * 再生完了時のリスナー
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			//破棄
			if (player != null && player == mp) {
				destroy();
			}
		}
	};
}
