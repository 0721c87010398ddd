package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.norratro.config.ServiceManager;
import com.norratro.utils.HttpRequest;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.android.DialogHelper;

/**
 * The game's update: when the ticket server has a newer version, a dialog shows its detail and
 * sends the user to the store.
 */
public class TicketUpdateDialog {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Asks off the calling thread; the dialog shows on the main thread. */
	public void check(final Activity activity, final String gameId, final String versionCode) {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest(activity, ServiceManager.getInstance().getServerAddress()
						+ "api/ticket.getVersion?gameId=" + gameId, null, null, "GET");
				try {
					if (request.execute("TEXT") == 0) {
						TicketUpdateInfo info = new TicketUpdateInfo(request.getResponse());
						if (info.isNewerThan(versionCode)) {
							handler.post(new TicketUpdateRunnable(TicketUpdateDialog.this, activity, info));
						}
					}
				} catch (Exception e) {
					DebugLog.warn("version check: " + e);
				}
			}
		}).start();
	}

	void showDownloadDialog(Activity activity, String detail) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogHelper.applyStyle(builder);
		builder.setMessage(detail)
		.setPositiveButton(android.R.string.ok, new TicketUpdateClickListener(this, activity))
		.setNegativeButton(android.R.string.cancel, null)
		.show();
	}
}
