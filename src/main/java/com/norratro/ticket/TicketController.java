package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;

import com.norratro.config.ServiceManager;
import com.norratro.ticket.web.TicketUrlResolver;
import com.norratro.utils.FileUtil;
import com.norratro.utils.HttpRequest;
import com.norratro.utils.android.DebugLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The ticket flow of one game, as the ticket screen drives it: the version check, the download,
 * trial and deletion of the game's package, and the listeners the screen hears it through.
 * Subclasses name the game and its version and start the flow.
 */
public abstract class TicketController {
	private final Context context;
	private TicketErrorListener errorListener;
	private TicketDownloadListener downloadListener;

	protected TicketController(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The game's id on the ticket server. */
	public abstract String getGameId();

	/** The version code of the game here. */
	public abstract String getVersionCode();

	/** Starts the flow. */
	public abstract void start();

	public void setListeners(TicketStateListener stateListener, TicketErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setDownloadListener(TicketDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/** Told when the ticket view loads its menu. */
	public void setMenuShown(boolean shown) {
	}

	/** Told when the ticket view is shown. */
	public void onShow() {
	}

	/** Told when the ticket view is hidden. */
	public void onHide() {
	}

	/**
	 * Asks the ticket server for the game's latest version; a newer one opens the update dialog.
	 * The context must be an activity.
	 */
	public void checkVersion() {
		new TicketUpdateDialog().check((Activity) context, getGameId(), getVersionCode());
	}

	/** Whether the game's package is still to be downloaded. */
	public boolean isDownloadRequired() {
		return !getPackageFile().exists();
	}

	public void startDownload() {
		download(false);
	}

	public void startTrial() {
		download(true);
	}

	public void deleteGame() {
		FileUtil.deleteRecursive(getPackageFile());
	}

	File getPackageFile() {
		return new File(TicketUrlResolver.getBasePath(), getGameId() + ".rpk");
	}

	/**
	 * Fetches the package (or a trial of it) off the calling thread. A failure goes to the error
	 * listener with its HTTP status (-1 for none) and to the download listener.
	 */
	private void download(final boolean trial) {
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest(context, ServiceManager.getInstance().getServerAddress() + "api/ticket.download",
						"gameId=" + getGameId() + "&versionCode=" + getVersionCode() + (trial ? "&trial=1" : ""), null, "POST");
				int status = request.execute("BUFFER");
				if (status == 0) {
					try {
						File file = getPackageFile();
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(request.getResponseBytes());
						} finally {
							out.close();
						}
						return;
					} catch (Exception e) {
						DebugLog.warn("download: " + e);
						status = -1;
					}
				}
				if (errorListener != null) {
					errorListener.onError(status);
				}
				if (downloadListener != null) {
					downloadListener.onDownloadFinished(false);
				}
			}
		}).start();
	}
}
