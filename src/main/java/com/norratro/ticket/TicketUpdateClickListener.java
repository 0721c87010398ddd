/*
 * Dialog button handler that sends the user to the store page for this app: it opens the market
 * search base joined with the package name in a new task, then finishes the activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.norratro.config.ServiceManager;

class TicketUpdateClickListener implements DialogInterface.OnClickListener {

	final TicketUpdateDialog dialog;

	final Activity activity;

	TicketUpdateClickListener(
			TicketUpdateDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String url = ServiceManager.getInstance().getMarketSearchBase() + activity.getPackageName();
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is added only above
		// GINGERBREAD_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		activity.startActivity(launch);
		activity.finish();
	}
}
