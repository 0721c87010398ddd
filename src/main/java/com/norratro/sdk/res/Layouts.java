package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's layouts under the names the code uses.
 */
public final class Layouts {
	public static final int main = R.layout.main;
	public static final int loadingDialog = R.layout.loading_dialog;
	public static final int timeoutDialog = R.layout.timeout_dialog;

	private Layouts() {
	}
}
