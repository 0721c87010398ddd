package com.norratro.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase API answer: its outcome and HTTP status, and, for a parsed body, its JSON.
 */
public class ApiResponse {
	private ApiResultCodes resultCode = ApiResultCodes.OTHER_ERROR;
	private int httpStatusCode = -1;
	protected JSONObject json = new JSONObject();

	public ApiResultCodes getResultCode() {
		return resultCode;
	}

	public void setResultCode(ApiResultCodes resultCode) {
		this.resultCode = resultCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * The error code of a body whose "stat" is not "ok", such as "P63".
	 */
	public String getCode() throws JSONException {
		return json.getString("code");
	}

	public String getErrorMessage() {
		return json.optString("message", "");
	}
}
