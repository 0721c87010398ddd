package com.norratro.utils.android;

/**
 * The log under the name the screens from other versions use; it is DebugLog.
 */
public final class Logger extends DebugLog {
	private Logger() {
	}
}
