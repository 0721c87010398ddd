package com.norratro.c2dm;

import android.content.Context;

/**
 * Push registration under the name the screens from other versions use; it runs through
 * C2dmManager.
 */
public final class C2dmRegistrar {
	private static final C2dmRegistrar instance = new C2dmRegistrar();

	private C2dmRegistrar() {
	}

	public static C2dmRegistrar getInstance() {
		return instance;
	}

	/**
	 * The registrar of the push service in use (C2DM): this one.
	 */
	public C2dmRegistrar getPushRegistrar() {
		return this;
	}

	/**
	 * Status 1 registers the app for push, another drops its registration. Blocking: call it off
	 * the main thread.
	 * @return true when every service's server accepted it
	 */
	public boolean register(Context context, int status) {
		return status == 1 ? C2dmManager.getInstance().register(context)
				: C2dmManager.getInstance().unregister(context);
	}
}
