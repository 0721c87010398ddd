package com.norratro.utils;

import com.norratro.utils.android.DebugLog;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * First step of the OAuth exchange: asks the token endpoint for an authorization code of a
 * user and client. getResult is then the form that trades the code for the access token.
 */
public class AuthRequest {
	private String result;

	/**
	 * @param server the server whose cookies go with the request
	 * @return 0 when a code was issued, else the HTTP status or -1
	 */
	public int request(String url, String server, String userId, String clientId, String clientSecret) {
		try {
			String form = "response_type=code&user_id=" + URLEncoder.encode(userId, "UTF-8")
					+ "&client_id=" + URLEncoder.encode(clientId, "UTF-8");
			HttpRequest http = new HttpRequest(null, url, form, server, "POST");
			int ret = http.execute(null);
			if (ret != 0) {
				return ret;
			}
			String code = new JSONObject(http.getResponse()).getString("code");
			result = "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8")
					+ "&client_id=" + URLEncoder.encode(clientId, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8");
			return 0;
		} catch (Exception e) {
			DebugLog.warn("AuthRequest " + e);
			return -1;
		}
	}

	public String getResult() {
		return result;
	}
}
