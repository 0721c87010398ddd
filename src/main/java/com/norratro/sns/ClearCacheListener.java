/*
 * Dialog button handler that, on any click, asks the launcher to clear its web view cache.
 */
package com.norratro.sns;

import android.content.DialogInterface;

class ClearCacheListener implements DialogInterface.OnClickListener {
	private final GameLauncher launcher;
	
	
	ClearCacheListener(GameLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {	
		launcher.clearCache();
	}
	
	
}
