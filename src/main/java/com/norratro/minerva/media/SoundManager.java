package com.norratro.minerva.media;

import android.content.Context;

import com.norratro.minerva.common.Logger;

/**
 * サウンドマネージャー
 * コントロールのインスタンス生成・保持
 * 
 */
public class SoundManager {

	/**
	 * タグ
	 */
	private static String TAG = "SoundManager";

	/**
	 * インスタンス
	 */
	private static SoundManager instance = new SoundManager();

	/**
	 * サウンドプレイヤー
	 */
	private SoundPlayer player = null;

	/**
	 * コンストラクタ
	 */
	private SoundManager() {
		// The singleton is created eagerly and already holds a BGM player.
		init();
	}

	/**
	 * インスタンス取得
	 * @return　インスタンス
	 */
	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * BGMをループ再生
	 * @param context　コンテキスト
	 * @param resId　リソースID
	 */
	public void playBgm(Context context, int resId) {
		Logger.logDebugWithTag(TAG, "playBGM( " + resId + " )");

		try {
			// After destroy, player is null and every call does nothing until init.
			if (player != null) {
				// The same id is a no-op while it plays or is paused. A different id, or the same
				// id after stop, plays anew; it starts at once unless paused.
				if (!player.isResourceId(resId)) {
					player.play(context, resId, true);
				}
			}
		} catch (Exception e) {
			Logger.logError(TAG, "playBGM error", e);
		}
	}

	/**
	 * 初期化。必要に応じて、アプリ初期化時、もしくは必要なタイミングで実行
	 */
	public void init() {
		Logger.logDebugWithTag(TAG, "init()");

		if (player != null) {
			destroy();
		}

		player = new SoundPlayer();
	}

	/**
	 * SEを再生
	 * @param context　コンテキスト
	 * @param resId　リソースID
	 */
	public void playSe(Context context, int resId) {
		Logger.logDebugWithTag(TAG, "playSE( " + resId + " )");

		try {

			//Seの寿命は、再生完了時
			SoundPlayer sePlayer = new SoundPlayer();
			// Each SE gets its own player that is not held here. It is released by its completion
			// listener and is not affected by pause, resume or stop.
			sePlayer.play(context, resId, false);

		} catch (Exception e) {
			Logger.logError(TAG, "PlaySE error", e);
		}
	}

	/**
	 * 破棄
	 */
	public void destroy() {
		Logger.logDebugWithTag(TAG, "destroy()");

		if (player != null) {
			player.destroy();
			player = null;
		}
	}

	/**
	 * 一時停止
	 */
	public void pause() {
		Logger.logDebugWithTag(TAG, "pause()");

		if (player != null) {
			player.pause();
		}
	}

	/**
	 * 再開
	 */
	public void resume() {
		Logger.logDebugWithTag(TAG, "resume()");

		if (player != null) {
			player.resume();
		}
	}

	/**
	 * 停止
	 */
	public void stop() {
		Logger.logDebugWithTag(TAG, "stop()");

		if (player != null) {
			player.stop();
		}
	}
}
