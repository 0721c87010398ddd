package com.norratro.ticket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.utils.service.ServiceSettings;

/**
 * The ticket page of the jacket services, where the game is an installed app.
 */
public final class TicketPage {
	private static final TicketPage instance = new TicketPage();

	private TicketPage() {
	}

	public static TicketPage getInstance() {
		return instance;
	}

	/** Deleting the game uninstalls it. */
	public void onDelete() {
		Context context = ServiceSettings.getContext();
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
