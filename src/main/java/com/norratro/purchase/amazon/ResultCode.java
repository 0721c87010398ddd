package com.norratro.purchase.amazon;

/**
 * Outcome of an Amazon in-app purchase request, sent to the purchase screen by its ordinal.
 */
public enum ResultCode {
	RESULT_OK,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_ERROR;

	public static ResultCode fromCode(int code) {
		return values()[code];
	}
}
