package com.norratro.utils;

import android.app.Activity;

/**
 * Base of the SDK's tracked screens: each names the game it belongs to.
 */
public abstract class ActivityTrackSimpleBase extends Activity {
	protected abstract String getGameCode();
}
