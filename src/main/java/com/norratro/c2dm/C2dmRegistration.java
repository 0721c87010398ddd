package com.norratro.c2dm;

import android.content.Context;

/**
 * The push registration id kept in the app's preferences.
 */
public final class C2dmRegistration {
	private static final String PREFS = "ggee_c2dm";
	private static final String KEY = "registrationId";

	private C2dmRegistration() {
	}

	/**
	 * @return the id, or "" when not registered
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY, registrationId == null ? "" : registrationId).commit();
	}
}
