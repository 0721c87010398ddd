package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's drawables under the names the code uses.
 */
public final class Drawables {
	public static final int icon = R.drawable.icon;

	private Drawables() {
	}
}
