/*
 * Sends every message to android.util.Log under the single tag "Minerva". When a caller passes a
 * tag, it is moved into the text as a "[tag] " prefix. Debug output is dropped when GameSettings
 * reports a release build, while error, warning and info lines are always written.
 */
package com.norratro.minerva.common;

import android.util.Log;

public class Logger {

	private static final String TAG_PREFIX = "Minerva";

	public static final void logError(String msg) {
		// Unlike the tagged overloads, the message is logged without a bracket prefix.
		Log.e(TAG_PREFIX, msg);
	}

	public static final void logError(String msg, Exception throwable) {
		// Uses "Minerva" as the inner tag, so the text becomes "[Minerva] msg".
		logError(TAG_PREFIX, msg, throwable);
	}

	public static final void logError(String tag, String msg) {
		Log.e(TAG_PREFIX, formatMessage(tag, msg));
	}

	public static final void logError(String tag, String msg, Exception throwable) {
		Log.e(TAG_PREFIX, formatMessage(tag, msg), throwable);
	}

	public static final void logDebug(String msg) {
		if (!GameSettings.isReleaseBuild()) {
			logDebugWithTag(TAG_PREFIX, msg);
		}
	}

	public static final void logWarning(String tag, String msg) {
		Log.w(TAG_PREFIX, formatMessage(tag, msg));
	}

	public static final void logInfo(String tag, String msg) {		
		Log.i(TAG_PREFIX, formatMessage(tag, msg));
	}

	public static final void logDebugWithTag(String tag, String msg) {
		if (!GameSettings.isReleaseBuild()) {
			Log.d(TAG_PREFIX, formatMessage(tag, msg));
		}
	}

	/**
	 * Example: tag "GameSettings", msg "BGM:true" gives "[GameSettings] BGM:true".
	 */
	private static String formatMessage(String tag, String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(tag);
		sb.append("] ");
		sb.append(msg);

		return sb.toString();
	}
}
