package com.norratro.utils.android;

import android.app.AlertDialog;

/**
 * Helpers for the SDK's dialogs.
 */
public final class DialogHelper {
	private DialogHelper() {
	}

	/**
	 * Gives a dialog the app's icon.
	 */
	public static void applyStyle(final AlertDialog.Builder builder) {
		builder.setIcon(builder.getContext().getApplicationInfo().icon);
	}
}
