package com.norratro.utils.service;

/**
 * What the ticket screen sends with its pages: its user agent, the base parameters and the store's
 * post data.
 */
public final class RequestParams {
	private RequestParams() {
	}

	public static String getUserAgent() {
		return UserAgentProvider.getUserAgent();
	}

	/** The SDK's base parameters joined with "&amp;". */
	public static String getBaseParams() {
		return ServiceSettings.getParameters();
	}

	/** The store's post data, "" for a store that has none (null). */
	public static String formatPostData(String postData) {
		return postData == null ? "" : postData;
	}
}
