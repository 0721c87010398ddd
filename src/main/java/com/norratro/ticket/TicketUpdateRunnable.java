/*
 * Runnable that, when run, makes the update dialog show its download dialog on the given activity,
 * using the detail text from the update info.
 */
package com.norratro.ticket;

import android.app.Activity;

class TicketUpdateRunnable implements Runnable {

	final TicketUpdateDialog dialog;

	final Activity activity;

	final TicketUpdateInfo info;

	TicketUpdateRunnable(
			TicketUpdateDialog dialog, Activity activity,
			TicketUpdateInfo info) {
		this.dialog = dialog;
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void run() {
		dialog.showDownloadDialog(activity, info.getDetail());
	}
}
