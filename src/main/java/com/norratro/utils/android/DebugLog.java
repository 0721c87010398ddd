/*
 * Static logging calls that all write to logcat under TAG. Several names share one level: d and
 * debug are debug, verbose and trace are verbose, and every error, logError, exception and
 * logException form is error.
 */
package com.norratro.utils.android;

import android.util.Log;

/**
 * SDK log output. Every level writes to logcat under one tag.
 */
public class DebugLog {
	protected static final String TAG = "ggee";

	/**
	 * Protected rather than private so GgeeLog and Logger can extend this class and expose the
	 * same static methods under their own names.
	 */
	protected DebugLog() {
	}

	public static void d(String msg) { Log.d(TAG, msg); }
	public static void debug(String msg) { Log.d(TAG, msg); }
	public static void verbose(String msg) { Log.v(TAG, msg); }
	public static void trace(String msg) { Log.v(TAG, msg); }
	public static void info(String msg) { Log.i(TAG, msg); }
	public static void warn(String msg) { Log.w(TAG, msg); }
	public static void warn(String msg, Throwable e) { Log.w(TAG, msg, e); }
	public static void error(String msg) { Log.e(TAG, msg); }
	public static void error(String msg, Throwable e) { Log.e(TAG, msg, e); }
	public static void logError(String msg, Throwable e) { Log.e(TAG, msg, e); }
	public static void exception(String msg, Throwable e) { Log.e(TAG, msg, e); }
	public static void logException(String msg, Throwable e) { Log.e(TAG, msg, e); }
	/**
	 * String.valueOf gives the message "null" for a null throwable rather than failing.
	 */
	public static void logException(Throwable e) { Log.e(TAG, String.valueOf(e), e); }
}
