package com.norratro.kakao.api;

import android.content.Context;

import com.norratro.config.UrlBuilder;
import com.norratro.utils.HttpRequest;

/**
 * The platform's local-user check, for when the Kakao session can't be used: may this device's
 * platform user (the web views' session) play?
 */
public final class KakaoLocalUserApi {
	private KakaoLocalUserApi() {
	}

	/**
	 * Blocking: call it off the main thread.
	 * @return the JSON answer ("stat" "ok", or "ng" with an error "code"), or "" when no 2xx
	 *         answer came
	 */
	public static String fetchLocalUser(Context context) {
		String url = UrlBuilder.getApiBasePath() + "kakao.localUser";
		HttpRequest request = new HttpRequest(context, url, "", url, "POST");
		return request.execute("TEXT") == 0 ? request.getResponse() : "";
	}
}
