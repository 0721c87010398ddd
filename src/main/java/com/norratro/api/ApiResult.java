package com.norratro.api;

/**
 * The outcome of a request with its parsed body and its request type.
 */
public class ApiResult extends ApiResponse {
	private ApiResponse body;
	private WebApiRequestType requestType = WebApiRequestType.UNKNOWN;

	public ApiResponse getBody() {
		return body;
	}

	void setBody(ApiResponse body) {
		this.body = body;
	}

	public WebApiRequestType getRequestType() {
		return requestType;
	}

	void setRequestType(WebApiRequestType requestType) {
		this.requestType = requestType;
	}
}
