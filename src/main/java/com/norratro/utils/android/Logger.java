package com.norratro.utils.android;

/**
 * The log under the name the screens from other versions use; it is DebugLog.
 */
public final class Logger extends DebugLog {
	public static void e(String msg) { error(msg); }

	private Logger() {
	}
}
