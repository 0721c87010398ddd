package com.norratro.purchase.google;

/**
 * Error codes of Google billing: 0x7FC00000 with the billing's response code.
 */
public final class PurchaseGoogleUtil {
	static final int GOOGLE = 0x7FC00000;

	private PurchaseGoogleUtil() {
	}

	public static int toErrorCode(int response) {
		return GOOGLE | response;
	}

	public static boolean isGoogleError(int errorCode) {
		return (errorCode & 0xFFFF0000) == GOOGLE;
	}
}
