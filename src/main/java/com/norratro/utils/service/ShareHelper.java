/*
 * Builds a plain-text send intent and opens a chooser titled by the ggee_share_title resource. The
 * text is the ggee_share_message resource filled with the app's label, the version given at
 * construction and the share URL that ServiceManager gives for appId.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.Intent;

import com.norratro.config.ResourceHelper;
import com.norratro.config.ServiceManager;

/**
 * Shares the game: its name, version and store page, through the apps that send text.
 */
public class ShareHelper {
	private final Context context;
	private final String appId;
	private final String version;

	public ShareHelper(final Context context, final String appId, final String version) {
		this.context = context;
		this.appId = appId;
		this.version = version;
	}

	public void share() {
		final ResourceHelper res = ResourceHelper.getInstance();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The message resource takes three format arguments in this order: app label, version,
		// share URL.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(res.getResourceId("string", "ggee_share_message"),
				context.getApplicationInfo().loadLabel(context.getPackageManager()), version,
				ServiceManager.getInstance().getShareUrl(context, appId)));
		context.startActivity(Intent.createChooser(intent, context.getString(res.getResourceId("string", "ggee_share_title"))));
	}
}
