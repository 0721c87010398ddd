package com.norratro.kakao.api;

import android.content.Context;

import com.kakao.api.Kakao;

/**
 * Makes the Kakao SDK's session for the app.
 */
public final class KakaoSessionFactory {
	private KakaoSessionFactory() {
	}

	public static Kakao getSession(Context context) {
		return new Kakao(context);
	}
}
