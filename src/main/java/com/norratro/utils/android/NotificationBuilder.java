package com.norratro.utils.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The SDK's notifications: the app's icon and name with a message, removed when tapped.
 */
public final class NotificationBuilder {
	private NotificationBuilder() {
	}

	public static Notification build(Context context, int id, String message, long when, PendingIntent intent) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setWhen(when)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
	}
}
