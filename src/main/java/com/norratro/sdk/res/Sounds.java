package com.norratro.sdk.res;

import com.norratro.res.R;

/**
 * The app's sounds under the names the code uses.
 */
public final class Sounds {
	public static final int click = R.raw.click;

	private Sounds() {
	}
}
