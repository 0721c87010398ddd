package com.norratro.purchase;

/**
 * Errors of a purchase request, with their codes (see ErrorHandler).
 */
enum PurchaseError {
	ARGUMENT_ERROR(0x7FB00002);

	final int code;

	PurchaseError(int code) {
		this.code = code;
	}
}
