/*
 * Dialog button handler that ends the game through the launcher's finishGame on any click.
 */
package com.norratro.sns;

import android.content.DialogInterface;

class FinishGameListener implements DialogInterface.OnClickListener {
	private final GameLauncher launcher;
	FinishGameListener(GameLauncher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		launcher.finishGame();
	}
	
}
