/*
 * Dialog button handler that calls the launcher's onGameVerify on any click.
 */
package com.norratro.sns;

import android.content.DialogInterface;

class GameVerifyListener implements DialogInterface.OnClickListener {
	private final GameLauncher launcher;
	
	GameVerifyListener(GameLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		launcher.onGameVerify();
	}
	
}
