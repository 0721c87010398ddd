/*
 * Holds one movie's playback options and its source string, and turns that source into a Uri for
 * playback. parseMovieInfo overwrites only the keys present in a JSON string. getUri resolves and
 * caches the Uri, either by parsing an http source or by finding a raw resource of the same name.
 * equals and hashCode use the source and options, but not the context or the cached Uri.
 */
package com.norratro.minerva.media;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.norratro.minerva.common.Logger;

import org.json.JSONObject;

/**
 * <code>VideoData</code> は、映像データを表現するクラス。
 */
public final class VideoData {

	/** プレイバック及び、静止画について、ユーザがtouchで抜けることができるか。 */
	private boolean cancelable = true;

	/**
	 * プレイバックする際に、動画のループ再生を行うか。
	 */
	private boolean repeatable = false;

	/** プレイバックする際に、Gameの背景音を一時停止するか。 */
	private boolean gameBgmSuspendable = true;

	/** 動画のアスペクトモード(1: fit, 2: aspectfill, 3: scaletofill) */
	private int aspectMode = 1;

	/**
	 * コンストラクタ
	 * 
	 * 
	 * @param aContext
	 *            contextオブジェクト
	 */
	public VideoData(Context aContext) {
		// The source stays null until parseMovieInfo supplies one, and getUri returns null until
		// then.
		context = aContext;
	}

	/**
	 * コンストラクタ
	 * 
	 * 
	 * @param aContext
	 *            contextオブジェクト
	 * @param movie
	 *            url or filenames
	 */
	public VideoData(Context aContext, String movie) {
		context = aContext;
		src = movie;
	}

	/** context */
	private Context context;

	/** 動画のソース(URLまたはファイル名) */
	private String src;

	/** 取得済みの動画リソースのUri */
	private Uri uri;

	/** レイアウト文字列からAspectModeを求める */
	private int parseAspectMode(String aspectModeStr) {
		// Matching is exact and case-sensitive: "aspectfill" gives 2, "scaletofill" gives 3, and
		// anything else, including "fit", null or empty, gives 1.
		int result = 1;

		if (aspectModeStr != null && aspectModeStr.length() != 0) {
			if (aspectModeStr.compareTo("aspectfill") == 0) {
				result = 2;
			} else if (aspectModeStr.compareTo("scaletofill") == 0) {
				result = 3;
			}
		}

		return result;
	}

	// -----------------------------------------------------------------------------//

	/**
	 * 動画リソースへのUriを返します
	 * 
	 * @return	Uri
	 */
	public Uri getUri() {
		// No caching happens on this path.
		if (context == null || src == null)
			return null;

		Uri result = null;
		// A resolved Uri is cached until parseMovieInfo supplies another src. A null result
		// leaves the cache empty, so the next call tries again.
		if (uri != null) {
			// Uriを返す
			result = uri;
		} else {
			/* Uriを取得 */
			try {
				// The prefix test also matches "https".
				if (src.startsWith("http")) {
					// 1. http:// 形式のURIの場合
					result = Uri.parse(src);
				} else {
					// 2. rawリソースを参照する場合
					// パスを生成
					String path = src;
					// Only the last dot is cut: "intro.mp4" becomes "intro", and "a.b.mp4" becomes
					// "a.b".
					int pos = path.lastIndexOf(".");
					if (pos != -1) {
						// 拡張子の除去
						path = path.substring(0, pos);
					}

					String packageName = context.getPackageName();

					Resources resources = context.getResources();
					int resId = resources.getIdentifier(path, "raw", packageName);
					result = Uri.parse("android.resource://" + packageName + "/" + resId);
				}
			} catch (Exception e) {
				// On an exception the result stays null, so nothing is cached.
				Logger.logError("MinervaVideoData", "getUri", e);
			}

			Logger.logDebugWithTag("MinervaVideoData", "getUri: " + result);

			//値を保持
			uri = result;
		}

		return result;
	}

	/**
	 * json形式で渡された動画設定情報をこのクラスにコンバートする。
	 * 
	 * @param json	動画設定情報
	 */
	public void parseMovieInfo(String json) {
		Logger.logDebugWithTag("MinervaVideoData", "parseMovieInfoJson( " + json + " )");

		// Null or empty input leaves every field unchanged.
		if (json == null || json.length() == 0)
			return;

		try {
			// Invalid JSON, or a key with the wrong type, throws into the catch below. Fields
			// assigned before the failure keep their new values.
			JSONObject o = new JSONObject(json);

			// Parse
			if (o.has("src") && !o.isNull("src")) {
				src = o.getString("src");
				// Clears the cached Uri so that the next getUri resolves the new source.
				uri = null;
			}

			if (o.has("cancelable") && !o.isNull("cancelable")) {
				cancelable = o.getBoolean("cancelable");
			}

			if (o.has("repeatable") && !o.isNull("repeatable")) {
				repeatable = o.getBoolean("repeatable");
			}

			if (o.has("gameBgmSuspendable") && !o.isNull("gameBgmSuspendable")) {
				gameBgmSuspendable = o.getBoolean("gameBgmSuspendable");
			}

			// リピートの時は、touchで飛ばせるようにする。
			if (repeatable && !cancelable) {
				// This also applies when repeatable came from an earlier parse, so a looping movie
				// can always be skipped by touch.
				cancelable = true;
			}

			//アスペクトモード
			if (o.has("layout") && !o.isNull("layout")) {
				String layoutStr = o.getString("layout");
				// Without a layout key, the previous aspect mode is kept.
				aspectMode = parseAspectMode(layoutStr);
			}

		} catch (Exception e) {
			Logger.logError("MinervaVideoData", "parseMovieSettingJson", e);
		}

	}

	/**
	 * キャンセル可能かを返します
	 * 
	 * @return	可能な場合はtrue
	 */
	public boolean isCancelable() {
		return cancelable;
	}

	/**
	 * リピート可能かを返します
	 * 
	 * @return	可能な場合はtrue
	 */
	public boolean isRepeatable() {
		return repeatable;
	}

	/**
	 * ゲーム内ＢＧＭを一時停止可能かを返します
	 * 
	 * @return	可能な場合はtrue
	 */
	public boolean isGameBgmSuspendable() {
		return gameBgmSuspendable;
	}

	/**
	 * AspectModeを取得します
	 * 
	 * @return　AspectMode
	 */
	public int getAspectMode() {
		return aspectMode;
	}

	/**
	 * 引数のオブジェクトと、このオブジェクトの比較をします
	 * 
	 * @param object　比較用のオブジェクト
	 * @return	一致した場合true
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;

		if (object == null || !(object instanceof VideoData))
			return result;

		VideoData target = (VideoData) object;

		// Null sources are equal only to each other.
		if ((src == null ? target.src == null : src.equals(target.src))
				&& cancelable == target.cancelable
				&& repeatable == target.repeatable
				&& gameBgmSuspendable == target.gameBgmSuspendable
				&& aspectMode == target.aspectMode) {
			result = true;
		}

		return result;
	}

	/**
	 * ハッシュコードを取得します
	 * 
	 * @return　ハッシュコード
	 */
	@Override
	public int hashCode() {
		int result = src == null ? 0 : src.hashCode();
		// The three flags are combined by XOR into the same low bit, so two true flags cancel out
		// (1^1=0). Equal objects still hash alike because the same fields are used.
		result ^= cancelable == true ? 1 : 0;
		result ^= repeatable == true ? 1 : 0;
		result ^= gameBgmSuspendable == true ? 1 : 0;
		// This adds aspectMode itself, since the zero case also adds 0.
		result ^= aspectMode != 0 ? aspectMode : 0;

		return result;
	}
}
