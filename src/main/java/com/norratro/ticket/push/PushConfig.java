package com.norratro.ticket.push;

import com.norratro.config.UrlBuilder;

/**
 * Push settings.
 */
public final class PushConfig {
	/** The platform's endpoint for registration ids, on the API server chosen when first read. */
	public static String serverUrl = UrlBuilder.getApiBasePath() + "push.register";

	private PushConfig() {
	}
}
