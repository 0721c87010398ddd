/*
 * Shows an alert titled with the app's label; its message is the ggee_version_message resource
 * with the given version filled in, and OK only closes it.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;

import com.norratro.config.ResourceHelper;

/**
 * Shows the game's version under the app's name.
 */
public class VersionDialog {
	private final Context context;

	public VersionDialog(final Context context) {
		this.context = context;
	}

	public void show(final String version) {
		// getString formats the resource with version as its single argument.
		new AlertDialog.Builder(context)
				.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setMessage(context.getString(ResourceHelper.getInstance().getResourceId("string", "ggee_version_message"), version))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
