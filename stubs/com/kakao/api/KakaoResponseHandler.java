package com.kakao.api;

/**
 * STAND-IN: the answer handler of Kakao's sign-in SDK (see Kakao).
 */
public abstract class KakaoResponseHandler {
	/**
	 * @param status 200 with the answer's JSON body, or Kakao's error status (401: the session is closed,
	 *               403: the user has no KakaoTalk) with its message
	 */
	public abstract void onComplete(int status, String body);
}
