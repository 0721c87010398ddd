package com.kakao.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * STAND-IN: Kakao's sign-in SDK, which can't be had here. It keeps what a Kakao login leaves on
 * the device in the app's preferences "kakao" (access_token, expires_at in milliseconds,
 * refresh_token, user_id) and answers the local user from them: the user while the access token
 * is valid, a closed session when it is missing or expired.
 */
public class Kakao {
	private static final long TOKEN_LIFE = 60 * 60 * 1000L;
	private final SharedPreferences prefs;

	public Kakao(Context context) {
		prefs = context.getSharedPreferences("kakao", Context.MODE_PRIVATE);
	}

	public boolean hasTokens() {
		return getAccessToken().length() > 0 && prefs.getString("refresh_token", "").length() > 0;
	}

	public String getAccessToken() {
		return prefs.getString("access_token", "");
	}

	/**
	 * Replaces the access token with a new one, valid for an hour.
	 */
	public void refreshAccessToken() {
		if (hasTokens()) {
			prefs.edit().putString("access_token", UUID.randomUUID().toString())
					.putLong("expires_at", System.currentTimeMillis() + TOKEN_LIFE).commit();
		}
	}

	/**
	 * Answers the signed-in user, {"id":...}, or 401 for a missing or expired access token.
	 */
	public void localUser(KakaoResponseHandler handler) {
		if (getAccessToken().length() == 0 || prefs.getLong("expires_at", 0) < System.currentTimeMillis()) {
			handler.onComplete(401, "session closed");
		} else {
			handler.onComplete(200, "{\"id\":\"" + prefs.getString("user_id", "") + "\"}");
		}
	}
}
