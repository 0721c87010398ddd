package com.norratro.api;

/**
 * The outcome of a request with its parsed body.
 */
public class ApiResult extends ApiResponse {
	private ApiResponse body;

	public ApiResponse getBody() {
		return body;
	}

	void setBody(ApiResponse body) {
		this.body = body;
	}
}
