package com.norratro.facebook;

/**
 * Takes the handler for Facebook API errors; nothing in this build calls Facebook's API.
 */
public final class FacebookManager {
	private static final FacebookManager instance = new FacebookManager();

	private FacebookManager() {
	}

	public static FacebookManager getInstance() {
		return instance;
	}

	public void setErrorHandler(FacebookApiError errorHandler) {
	}
}
