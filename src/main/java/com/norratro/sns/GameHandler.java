/*
 * Routes the messages posted to the launcher's handler. Known codes start direct play, open URLs,
 * finish the game, store launch parameters, launch another app or delete the avatar directory, and
 * every other code goes to the launcher's current web view implementation. Two codes post a copy
 * of themselves again with a delay while the splash animation runs, and one of them also waits
 * once while a direct social game launch is pending. Any exception thrown while handling a message
 * is caught and dropped.
 */
package com.norratro.sns;

import android.os.Handler;
import android.os.Message;

import com.norratro.config.ServiceManager;
import com.norratro.utils.FileUtil;
import com.norratro.utils.android.DebugLog;

import java.io.File;

class GameHandler extends Handler {
	private final GameLauncher launcher;
	GameHandler(GameLauncher launcher) {
		this.launcher = launcher;
	}
	@Override
	public void handleMessage( final Message msg ) {
		DebugLog.debug("mGameHandler: msg.what:" + msg.what);
		try {
			switch (msg.what) {
			case 2:
				if (null != msg.obj) {
					launcher.startDirectPlay((String) msg.obj);
				}
				break;
			case 3:
				if (null != msg.obj) {
					launcher.openUrl((String) msg.obj);
				}
				break;
			case 6:
				launcher.finishGame();
				break;
			case 327684:
				if (null != msg.obj) {
					final String value = (String) msg.obj;
					DebugLog.debug("value:" + value + ":end");
					// Splits the value on spaces into launcher.parameters, which launchTarget
					// later passes on as the "arguments" extra; "a b" gives {"a", "b"}.
					launcher.parameters = value.split(" ");
				}
				break;
			case 327685:
				if (null != msg.obj) {
					// Expects a two-element array of a "package/activity" target and a fallback
					// URL; a shorter array throws and is dropped by the outer catch.
					final String value[] = (String[]) msg.obj;
					launcher.launchTarget(value[0], value[1]);
				}
				break;
			case 327686:
				// Failures while locating or deleting the directory are only logged, so
				// onAvatarCleared below runs either way.
				try {
					final String dir = ServiceManager.getInstance().getCommonAppDir("avatar");
					DebugLog.debug("all uninstall dir:" + dir);
					FileUtil.deleteRecursive(new File(dir));
				} catch (Exception e) {
					DebugLog.exception("avatar dir error", e);
				}
				launcher.onAvatarCleared();
				break;
			case 327687:
				if (null != msg.obj) {
					final String value = (String) msg.obj;
					DebugLog.debug("value:" + value + ":end");
					launcher.parameters = value.split(" ");
				}
				break;
			case 327688:
					// Checks again every 100 ms until the splash animation ends, then starts
					// direct play for the launcher's appId.
					if(launcher.impl.isSplashAnimating() ) {
						DebugLog.debug("isSplashAnimation wait HANDLER_TYPE_DELAY_SPLASH_DIRECT_PLAY ");
						launcher.handler.sendEmptyMessageDelayed(327688, 100);
					} else {
						launcher.startDirectPlay(launcher.appId);
					}
					break;
			case 393217:
				if(launcher.directSocialGame ) {
					DebugLog.debug("mDirectSocialGame wait HANDLER_TYPE_VIEW_SWITCH ");
					// Clearing the flag limits this one-second wait to once per startGame call; a
					// copy is posted because the message being dispatched cannot be queued again.
					launcher.directSocialGame = false; 

					final Message message = new Message();
					message.copyFrom(msg);
					launcher.handler.sendMessageDelayed(message, 1000);
				} else if( launcher.impl.isSplashAnimating() ) {
					DebugLog.debug("isSplashAnimation wait HANDLER_TYPE_VIEW_SWITCH ");
					final Message message = new Message();
					message.copyFrom(msg);
					launcher.handler.sendMessageDelayed(message, 500);
				} else {
					// Only URLs that handleAppIdUrl does not claim reach the implementation.
					if(!launcher.handleAppIdUrl((String) msg.obj)) {
						launcher.impl.handleMessage(msg);
					}
				}
				break;
			default:
				launcher.impl.handleMessage(msg);
				break;
			}
		} catch (Exception exception) {
		}
	}
	
	
}
