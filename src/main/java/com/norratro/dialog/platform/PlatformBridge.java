package com.norratro.dialog.platform;

import android.content.Context;
import android.content.Intent;

/**
 * Hands values from a platform page on to the app: a broadcast within the app's package, action
 * ACTION, with the values as text in the extra "params".
 */
public class PlatformBridge {
	public static final String ACTION = "com.norratro.dialog.platform.PLATFORM_BRIDGE";
	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void invoke(Object[] params) {
		String[] values = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			values[i] = String.valueOf(params[i]);
		}
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra("params", values));
	}
}
