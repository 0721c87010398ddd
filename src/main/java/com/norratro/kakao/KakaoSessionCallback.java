package com.norratro.kakao;

import android.content.Context;

import com.kakao.api.KakaoResponseHandler;

/**
 * Sorts Kakao's answer to a session call: the user to onSuccess, a closed session (401) to
 * onSessionClosed, a user without KakaoTalk (403) to onNotKakaoTalkUser.
 */
public abstract class KakaoSessionCallback extends KakaoResponseHandler {
	public KakaoSessionCallback(Context context) {
	}

	public abstract void onSuccess(ApiResponse response);

	public abstract void onSessionClosed(ErrorResult errorResult);

	protected abstract void onNotKakaoTalkUser();

	@Override
	public void onComplete(int status, String body) {
		if (status == 200) {
			onSuccess(new LocalUserResponse(body));
		} else if (status == 403) {
			onNotKakaoTalkUser();
		} else {
			onSessionClosed(new ErrorResult(body));
		}
	}
}
