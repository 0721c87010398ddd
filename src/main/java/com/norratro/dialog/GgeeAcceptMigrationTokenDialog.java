/*
 * Web dialog that opens the accept-migration-token URL from the session config. When the page
 * reports a token, the listener dismisses the dialog if it is still showing. For platform types 16
 * and 18 it then passes the token, as a one-element parameter array, to a PlatformBridge bound to
 * the dialog's context. For any other type only a log line is written.
 */
package com.norratro.dialog;

import android.content.Context;

import com.norratro.GgeeSession;
import com.norratro.dialog.platform.GgeeAcceptMigrationTokenListener;
import com.norratro.dialog.platform.PlatformBridge;
import com.norratro.dialog.platform.PlatformDialog;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

public class GgeeAcceptMigrationTokenDialog extends PlatformDialog implements
		noProguardInterface {
	
	GgeeAcceptMigrationTokenListener mListener = new GgeeAcceptMigrationTokenListener() {
		
		@Override
		public void onComplete(String token) {
			if (isShowing()) {
				dismiss();
			}
			Logger.debug("token received");
	    	switch (GgeeSession.getInstance().getPlatformType()) {
	    	case 16:
	    	case 18:
				{
					Object[] params = {token};
		    		PlatformBridge b = new PlatformBridge();
		    		b.setContext(getContext());
		    		b.invoke(params);
				}
	    		break;
	    	}
		}
	};

	public GgeeAcceptMigrationTokenDialog(Context context) {
		super(context);
		
        String url = GgeeSession.getInstance().getConfig().getAcceptMigrationTokenUrl();
        setAccountListener(mListener);

		setUrl(url);
	}

}
