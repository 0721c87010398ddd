package com.norratro.utils.service;

import com.norratro.config.AppConstants;

/**
 * The SDK's user agent: AppConstants.userAgent as it stands, the device's model and build with its
 * %HASH_IMEI% and %HASH_IMSI% placeholders left unfilled.
 */
public final class UserAgentProvider {
	private UserAgentProvider() {
	}

	public static String getUserAgent() {
		return AppConstants.userAgent;
	}
}
