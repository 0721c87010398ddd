package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's dialog styles under the names the code uses.
 */
public final class Styles {
	public static final int loadingDialog = R.style.loading_dialog;
	public static final int timeoutDialog = R.style.timeout_dialog;

	private Styles() {
	}
}
