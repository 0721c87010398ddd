package com.norratro.facebook;

/**
 * Holds the handler for Facebook API errors.
 */
public final class FacebookManager {
	private static final FacebookManager instance = new FacebookManager();
	private FacebookApiError errorHandler;

	private FacebookManager() {
	}

	public static FacebookManager getInstance() {
		return instance;
	}

	public void setErrorHandler(FacebookApiError errorHandler) {
		this.errorHandler = errorHandler;
	}
}
