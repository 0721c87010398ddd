/*
 * Shows an alert whose title and text are string resources looked up by name through
 * ResourceHelper, with an OK button that only closes it.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;

import com.norratro.config.ResourceHelper;

/**
 * Shows the licenses of the software the SDK uses.
 */
public class LicenseDialog {
	private final Context context;

	public LicenseDialog(final Context context) {
		this.context = context;
	}

	public void show() {
		final ResourceHelper res = ResourceHelper.getInstance();
		// Shows the dialog at once, so call it on the UI thread.
		new AlertDialog.Builder(context)
				.setTitle(res.getResourceId("string", "ggee_Main_about_licenses"))
				.setMessage(res.getResourceId("string", "ggee_licenses_text"))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
