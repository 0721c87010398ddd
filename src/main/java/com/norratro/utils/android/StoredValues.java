package com.norratro.utils.android;

import android.content.Context;

import com.norratro.utils.Base64Coder;
import com.norratro.utils.CryptoUtil;

/**
 * Values kept in the app's preferences, each encrypted with the 16 character key given with it.
 */
public final class StoredValues {
	private static final String PREFS = "ggee_stored_values";

	private StoredValues() {
	}

	public static void store(Context context, String name, String value, String key) {
		String stored = "";
		try {
			if (value.length() > 0) {
				stored = new Base64Coder().encode(CryptoUtil.encrypt(value.getBytes("UTF-8"), key.getBytes("UTF-8")));
			}
		} catch (Exception e) {
			DebugLog.warn("StoredValues.store", e);
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(name, stored).commit();
	}
}
