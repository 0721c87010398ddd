/*
 * Web dialog that loads the notification-settings URL. The URL is read from the session config
 * once, when the dialog is constructed.
 */
package com.norratro.dialog;

import android.content.Context;

import com.norratro.core.GgeeConfig;
import com.norratro.GgeeSession;
import com.norratro.dialog.platform.PlatformDialog;
import com.norratro.utils.noProguardInterface;

public final class GgeeNotificationSettingsDialog extends PlatformDialog
implements noProguardInterface {

	public GgeeNotificationSettingsDialog(Context context) {
    	super(context);
    	GgeeConfig config = GgeeSession.getInstance().getConfig();
    	String settingsUrl = config.getNotificationSettingsUrl();
		setUrl(settingsUrl);
	}
}
