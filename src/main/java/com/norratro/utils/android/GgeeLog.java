package com.norratro.utils.android;

import android.util.Log;

/**
 * The log under the name the SDK core uses; it is DebugLog.
 */
public final class GgeeLog extends DebugLog {
	private GgeeLog() {
	}

	public static void debugException(String msg, Throwable e) { Log.d(TAG, msg, e); }
	public static void fatal(String msg) { Log.wtf(TAG, msg); }
}
