package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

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

	/**
	 * Shows a message with an OK button.
	 * @param title null for none
	 * @param onOk null for none
	 */
	public static void showMessageDialog(String title, Context context, String message, boolean cancelable,
			DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		applyStyle(builder);
		builder.setTitle(title).setMessage(message).setCancelable(cancelable)
		.setPositiveButton(android.R.string.ok, onOk).show();
	}

	/**
	 * Posts a confirmation to handler's thread: OK runs onOk, Cancel runs onCancel (null for
	 * none).
	 */
	public static void postDialog(Handler handler, final Context context, final int messageId, final Runnable onOk,
			final Runnable onCancel) {
		handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				applyStyle(builder);
				builder.setMessage(messageId)
				.setPositiveButton(android.R.string.ok, onClick(onOk))
				.setNegativeButton(android.R.string.cancel, onClick(onCancel)).show();
			}
		});
	}

	private static DialogInterface.OnClickListener onClick(final Runnable runnable) {
		return runnable == null ? null : new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				runnable.run();
			}
		};
	}
}
