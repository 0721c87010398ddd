package com.norratro.purchase;

/**
 * The purchase screens' own errors, with their codes (see ErrorHandler).
 */
enum ErrorCode {
	EXTRA_INVALD(0x7FB00001),
	UNKNOWN_ERROR(0x7FE00001),
	BILLING_TIME_OUT(0x7FE00002),
	NETWORK_COMMUNICATION(0x7FF00001);

	final int code;

	ErrorCode(int code) {
		this.code = code;
	}
}
