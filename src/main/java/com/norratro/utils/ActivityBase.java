package com.norratro.utils;

import android.app.Activity;

import com.norratro.utils.service.PurchaseTracker;

/**
 * Base of the SDK's screens: each names the page it is tracked under, recorded when it shows.
 */
public abstract class ActivityBase extends Activity {
	public abstract String getPagePath();

	@Override
	protected void onResume() {
		super.onResume();
		PurchaseTracker.track(getPagePath());
	}
}
