/*
 * Keeps three app-wide flags in static fields: a release-build flag read from a boolean resource,
 * and BGM and tutorial-completion flags stored in private SharedPreferences. load fills all three,
 * so it must run before the getters or setters are used. Each setter writes to the preference file
 * only when the value differs from the cached field. Logger reads isReleaseBuild to decide whether
 * debug lines are printed.
 */
package com.norratro.minerva.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Minervaの設定値を管理するクラスです。
 */
public class GameSettings {

	private static final String PARAM_BGM_ENABLED = "bgm";

	/**
	 * Stays false until load runs, so debug logging is active before then.
	 */
	private static boolean released = false;

	private static boolean tutorialFinished = false;

	private static boolean bgmEnabled = false;

	private static final String SHARED_NAME = "minerva_settings";

	/**
	 * リソースと保存済みの設定値を読み込みます。
	 * @param context アプリケーションのコンテキスト
	 */
	public static void load(Context context) {
		Resources res = context.getResources();
		// If the resource is missing, getIdentifier returns 0 and getBoolean throws
		// Resources.NotFoundException, so load stops before reading preferences.
		int resId = res.getIdentifier("flg_release", "bool", context.getPackageName());
		released = res.getBoolean(resId);

		SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so BGM is on when nothing has been saved yet.
		bgmEnabled = prefs.getBoolean(PARAM_BGM_ENABLED, true);

		tutorialFinished = prefs.getBoolean(PARAM_TUTORIAL_FINISHED, false);

		Logger.logDebugWithTag("GameSettings", "init Game Settings Relese:" + released);
		Logger.logDebugWithTag("GameSettings", "init Game Settings Registered:" + tutorialFinished);
		Logger.logDebugWithTag("GameSettings", "init Game Settings BGM:" + bgmEnabled);
	}

	/**
	 * BGMの設定値を設定します。
	 * @param context アプリケーションのコンテキスト
	 * @param isEnabled BGMの有効化フラグ
	 */
	public static void setBgmEnabled(Context context, boolean isEnabled) {
		// Compares with the cached field, not the stored value. Calling this before load with
		// false matches the initial false and writes nothing.
		if (bgmEnabled != isEnabled) {
			SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PARAM_BGM_ENABLED, isEnabled);
			// commit writes synchronously, so the value is on disk before the field changes.
			editor.commit();

			bgmEnabled = isEnabled;

			Logger.logDebugWithTag("GameSettings", "Change BGM Setting:" + bgmEnabled);
		}
	}

	/**
	 * リリースビルドであるかを判定するフラグです。
	 * value : リリースビルドであるかを判定するフラグ
	 */
	public static boolean isReleaseBuild() {
		return released;
	}

	/**
	 * As a compile-time String constant it can be used in load above, even though it is declared
	 * after load.
	 */
	private static final String PARAM_TUTORIAL_FINISHED = "isTutorialFinished";

	/**
	 * 
	 * チュートリアル完了フラグを保存します。
	 * 
	 * @param context
	 *            アプリケーションのコンテキスト
	 * @param finished
	 *            チュートリアル完了フラグ
	 */
	public static void setTutorialFinished(Context context, boolean finished) {
		if (tutorialFinished != finished) {
			SharedPreferences prefs = context.getSharedPreferences(SHARED_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PARAM_TUTORIAL_FINISHED, finished);
			editor.commit();

			tutorialFinished = finished;

			Logger.logDebugWithTag("GameSettings", "Change Registed:" + tutorialFinished);
		}
	}

	/**
	 * BGMが有効であるかを判定するフラグです。
	 * @return BGMが有効であるかを判定するフラグ
	 */
	public static boolean isBgmEnabled() {
		return bgmEnabled;
	}

	/**
	 * チュートリアル完了フラグを取得します。
	 * value : チュートリアル完了フラグ
	 */
	public static boolean isTutorialFinished() {
		return tutorialFinished;
	}
}
