package com.norratro.kakao;

/**
 * An answer of Kakao's API.
 */
public class ApiResponse {
	private final String body;

	public ApiResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
