/*
 * Carries the raw body of a failed Kakao session call as its message.
 */
package com.norratro.kakao;

/**
 * Kakao's error answer.
 */
public class ErrorResult {
	private final String errorMessage;

	public ErrorResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
