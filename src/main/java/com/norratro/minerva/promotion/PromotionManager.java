/*
 * Logs each lifecycle event the activity passes on, tagged with the activity's class name; it
 * keeps no state besides the activity.
 */
package com.norratro.minerva.promotion;

import android.app.Activity;

import com.norratro.minerva.common.Logger;

/**
 * アクティビティのライフサイクルのイベントを拾うプロモーション用のヘルパークラスです.
 * (No promotion service is part of this build: the events are logged.)
 */
public class PromotionManager {

	private final Activity activity;

	public PromotionManager(final Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		track("onCreate");
	}

	public void onResume() {
		track("onResume");
	}

	public void onPause() {
		track("onPause");
	}

	public void onStop() {
		track("onStop");
	}

	public void onDestroy() {
		track("onDestroy");
	}

	private void track(final String event) {
		// Each line is the event name, then a space, then the activity class's simple name.
		Logger.logInfo("PromotionManager", event + " " + this.activity.getClass().getSimpleName());
	}
}
