/*
 * Constants are looked up by their position, so their order is part of what fromCode returns.
 */
package com.norratro.api;

/**
 * Outcome of a purchase API request.
 */
public enum ApiResultCodes {
	RESULT_OK,
	PARAMETER_ERROR,
	ACCESS_TOKEN_ERROR,
	NETWORK_NOT_CONNECTED,
	HTTP_CLIENT_ERROR,
	HTTP_SERVER_ERROR,
	HTTP_OTHER_RESPONSE_CODE,
	JSON_RESULT_ERROR,
	JSON_ERROR_OTHERS,
	OTHER_ERROR,
	XML_PARSE_ERROR;

	/**
	 * For example, 0 gives RESULT_OK and 10 gives XML_PARSE_ERROR; a code outside 0 to 10 throws.
	 */
	public static ApiResultCodes fromCode(int code) {
		return values()[code];
	}
}
