/*
 * Pairs string resource ids of com.norratro.res.R, a message and its button label, for three
 * errors: a user id error, a login token error and a network error.
 */
package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's strings under the names the code uses.
 */
public final class Strings {
	public static final int userIdErrorMessage = R.string.user_id_error_message;
	public static final int userIdErrorButton = R.string.user_id_error_button;
	public static final int loginTokenErrorMessage = R.string.login_token_error_message;
	public static final int loginTokenErrorButton = R.string.login_token_error_button;
	public static final int networkErrorMessage = R.string.network_error_message;
	public static final int networkErrorButton = R.string.network_error_button;

	private Strings() {
	}
}
