package com.norratro.purchase;

/**
 * Errors of the web purchase's requests, with their codes (see ErrorHandler).
 */
enum ApiErrorKind {
	GGEE_WEB_API_OTHER_ERROR(0x7FE00003),
	UNKNOWN_ERROR(0x7FE00004),
	NETWORK_CONNECTION(0x7FF00002);

	final int code;

	ApiErrorKind(int code) {
		this.code = code;
	}
}
