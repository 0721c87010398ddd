/*
 * Web dialog that loads the publish-migration-token URL, read from the session config when it is
 * constructed, with no listener added.
 */
package com.norratro.dialog;

import android.content.Context;

import com.norratro.GgeeSession;
import com.norratro.dialog.platform.PlatformDialog;
import com.norratro.utils.noProguardInterface;

public class GgeePublishMigrationTokenDialog extends PlatformDialog implements
		noProguardInterface {

	public GgeePublishMigrationTokenDialog(Context context) {
		super(context);
		String url = GgeeSession.getInstance().getConfig().getPublishMigrationTokenUrl();
		setUrl(url);
	}

}
