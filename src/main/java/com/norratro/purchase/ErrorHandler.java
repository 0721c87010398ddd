package com.norratro.purchase;

import com.norratro.api.ApiResultCodes;
import com.norratro.api.WebApiRequestType;
import com.norratro.purchase.amazon.ResultCode;

/**
 * The current purchase error: one code, kept for the error dialogs and handed to
 * PurchaseController, which turns it into the purchase's result code. The high half of a code
 * tells its kind: 0x7FA0 an Amazon result, 0x7FB0 a bad argument, 0x7FC0 a Google billing
 * response, 0x7FD0 an error answer of the server, 0x7FE0 another error and 0x7FF0 a network
 * error; the low half tells which. 0 is no error.
 */
final class ErrorHandler {
	static final int AMAZON = 0x7FA00000;
	static final int BAD_ARGUMENT = 0x7FB00000;
	static final int SERVER = 0x7FD00000;
	static final int OTHER = 0x7FE00000;
	static final int NETWORK = 0x7FF00000;

	private static int errorCode = 0;

	private ErrorHandler() {
	}

	/** Clears the current error. */
	static void reset() {
		setErrorCode(0);
	}

	static void prepare() {
		reset();
	}

	static void clear() {
		reset();
	}

	static void purge() {
		reset();
	}

	/** Makes code the current error. */
	static void setErrorCode(int code) {
		errorCode = code;
		PurchaseController.setErrorCode(code);
	}

	static void report(int code) {
		setErrorCode(code);
	}

	static void setError(int code) {
		setErrorCode(code);
	}

	static void setLastError(int code) {
		setErrorCode(code);
	}

	static void setCurrentError(int code) {
		setErrorCode(code);
	}

	static void handle(int code) {
		setErrorCode(code);
	}

	static int getErrorCode() {
		return errorCode;
	}

	static int createError(ErrorCode error) {
		return error.code;
	}

	static int createError(PurchaseError error) {
		return error.code;
	}

	static int toPurchaseError(ErrorCode error) {
		return error.code;
	}

	static int toPurchaseError(PurchaseError error) {
		return error.code;
	}

	static int fromErrorCode(ErrorCode error) {
		return error.code;
	}

	static int create(ErrorCode error) {
		return error.code;
	}

	static int getErrorInfo(ErrorCode error) {
		return error.code;
	}

	static int fromApiError(ApiErrorKind kind) {
		return kind.code;
	}

	static int createResultError(ResultCode code) {
		return AMAZON | code.ordinal();
	}

	/**
	 * A failed request: the kind by its outcome, then the request type (bits 8 to 15) and the
	 * outcome (bits 0 to 7).
	 */
	static int toErrorCode(WebApiRequestType type, ApiResultCodes result) {
		int kind;
		switch (result) {
		case NETWORK_NOT_CONNECTED:
			kind = NETWORK;
			break;
		case PARAMETER_ERROR:
		case ACCESS_TOKEN_ERROR:
			kind = BAD_ARGUMENT;
			break;
		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
		case JSON_RESULT_ERROR:
			kind = SERVER;
			break;
		default:
			kind = OTHER;
			break;
		}
		return kind | type.ordinal() << 8 | result.ordinal();
	}

	static int webApiError(WebApiRequestType type, ApiResultCodes result) {
		return toErrorCode(type, result);
	}

	/** An error answer: the request type (bits 12 to 15), then the HTTP status. */
	static int httpError(WebApiRequestType type, int status) {
		return SERVER | type.ordinal() << 12 | status & 0xFFF;
	}

	/** An "ng" answer: the request type, then 0x800 and the number of its code ("P63" gives 63). */
	static int jsonError(WebApiRequestType type, String code) {
		return httpError(type, 0x800 | Math.max(number(code), 0));
	}

	/** An error answer of the web purchase: the number of its code, or else its HTTP status. */
	static int fromResponse(int status, String detail) {
		return number(detail) < 0 ? httpError(WebApiRequestType.UNKNOWN, status)
				: jsonError(WebApiRequestType.UNKNOWN, detail);
	}

	/** The first three digits of an error code, or -1 without any. */
	private static int number(String code) {
		String digits = code == null ? "" : code.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? -1 : Integer.parseInt(digits.substring(0, Math.min(3, digits.length())));
	}
}
