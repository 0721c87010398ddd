package com.norratro.facebook;

import com.norratro.utils.android.DebugLog;

/**
 * The SDK's handler for errors of Facebook API calls: it logs them.
 */
public class FacebookApiError {
	public void onError(String api, Throwable error) {
		DebugLog.error("facebook " + api, error);
	}
}
