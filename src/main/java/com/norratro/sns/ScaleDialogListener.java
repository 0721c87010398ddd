/*
 * Applies a confirmed display scale change: it saves the chosen fit setting, finishes the game,
 * starts the app's launch intent and kills the current process, so the setting takes effect on a
 * fresh start.
 */
package com.norratro.sns;

import android.content.DialogInterface;
import android.content.Intent;

import com.norratro.config.ServiceManager;
import com.norratro.utils.android.DisplayScale;

class ScaleDialogListener implements DialogInterface.OnClickListener {
	final private GameLauncher launcher;
	final boolean isFitScale;
	
	ScaleDialogListener(GameLauncher launcher, boolean isFitScale) {
		this.launcher = launcher;
		this.isFitScale = isFitScale;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DisplayScale.setUserSetting(launcher.context, this.isFitScale);
        launcher.finishGame();
        Intent intent = ServiceManager.getInstance().getLaunchIntent(launcher.appId);

        launcher.context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
