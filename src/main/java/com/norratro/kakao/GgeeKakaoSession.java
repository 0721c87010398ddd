package com.norratro.kakao;

import org.json.JSONException;

/**
 * The SDK's Kakao login: the Kakao user, its access token and whether it is signed in.
 */
public final class GgeeKakaoSession {
	private static final GgeeKakaoSession instance = new GgeeKakaoSession();
	private String userId;
	private String accessToken;
	private boolean loggedIn;

	private GgeeKakaoSession() {
	}

	public static GgeeKakaoSession getInstance() {
		return instance;
	}

	/**
	 * @throws JSONException when the answer names no user; nothing is kept then
	 */
	public synchronized void setKakaoLogin(LocalUserResponse user, String accessToken, boolean loggedIn)
			throws JSONException {
		this.userId = user.getUserId();
		this.accessToken = accessToken;
		this.loggedIn = loggedIn;
	}
}
