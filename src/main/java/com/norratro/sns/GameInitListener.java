/*
 * Dialog button handler that calls the launcher's onGameInit on any click.
 */
package com.norratro.sns;

import android.content.DialogInterface;

class GameInitListener implements DialogInterface.OnClickListener {
	private final GameLauncher launcher;
	GameInitListener(GameLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		launcher.onGameInit();
	}
	
}
