package com.norratro.utils.service;

import com.norratro.config.AppConstants;

/**
 * The SDK's user agent, with the device's details.
 */
public final class UserAgentProvider {
	private UserAgentProvider() {
	}

	public static String getUserAgent() {
		return AppConstants.userAgent;
	}
}
