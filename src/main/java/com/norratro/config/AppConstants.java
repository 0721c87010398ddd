package com.norratro.config;

import android.os.Build;
import android.os.Environment;

/**
 * Application constants
 */
public class AppConstants {
	/**基本データディレクトリ*/
	public static final String dataDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ggee/";
	/**ダウンロードディレクトリ*/
	public static final String downloadDirectory = dataDirectory + "RuntimeDownloads/";
	/**
	 * UserAgent
	 * @note 端末情報付き
	 */
	public static final String userAgent =
		"Mozilla/5.0 (" + Build.MODEL +
		"; Android " + Build.VERSION.RELEASE +
		"; " + Build.BRAND +
		"; Build/" + Build.DISPLAY +
		"; " + Build.MANUFACTURER +
		"; " + Build.VERSION.CODENAME +
		"; %HASH_IMEI%" +
		"; %HASH_IMSI%" +
		") AppleWebKit/533.1" +
		"(KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";


	/**
	 * UserAgent
	 * @note 端末情報付き
	 */
	public static final String userAgentGame =
			"Mozilla/5.0 (" + Build.MODEL +
			"; Android " + Build.VERSION.RELEASE +
			"; " + Build.BRAND +
			"; Build/" + Build.DISPLAY +
			"; " + Build.MANUFACTURER +
			"; " + Build.VERSION.CODENAME +
			"; %HASH_IMEI%" +
			"; %HASH_IMSI%" +
			") AppleWebKit/533.1" +
			"(KHTML, like Gecko) Mobile GGEE/%VERSION_NAME%(%SERVICE_ID%; %VERSION_CODE%; %GAME_VERSION_CODE%; %APPID%)";
			
	
	/**アプリケーション有効フラグ*/
	public static boolean enabled = true;
}
