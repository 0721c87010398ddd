/*
 * Keeps the raw body; getUserId parses it again on each call and throws JSONException when there
 * is no "id".
 */
package com.norratro.kakao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kakao's answer naming the signed-in user.
 */
public class LocalUserResponse extends ApiResponse {
	public LocalUserResponse(String body) {
		super(body);
	}

	public String getUserId() throws JSONException {
		return new JSONObject(getBody()).getString("id");
	}
}
