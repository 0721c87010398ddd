package com.norratro.ticket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norratro.config.ServiceManager;
import com.norratro.utils.HttpRequest;

import org.json.JSONObject;

/**
 * Acquires, uses and deletes a game's tickets on the ticket server, and asks it to tell the player
 * when one is ready. The request runs off the calling thread; progress and completion are told on
 * the main thread.
 */
public abstract class TicketHandler {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected TicketHandler(Context context) {
		this.context = context;
	}

	/** true as a request starts, false as it ends. */
	public abstract void onProgress(boolean progress);

	/** The request succeeded. */
	public abstract void onComplete();

	/** @param params further request parameters, or null */
	public void acquireTicket(String gameId, String params) {
		send("ticket.acquire", gameId, params);
	}

	/** @param params further request parameters, or null */
	public void deleteTicket(String gameId, String params) {
		send("ticket.delete", gameId, params);
	}

	/** Commits the use of the game's ticket. */
	public void commitTicket(String gameId) {
		send("ticket.commit", gameId, null);
	}

	/** Asks to be told when a ticket for the game is ready. */
	public void requestNotice(String gameId) {
		send("ticket.requestNotice", gameId, null);
	}

	private void send(final String api, final String gameId, final String params) {
		onProgress(true);
		new Thread(new Runnable() {
			public void run() {
				HttpRequest request = new HttpRequest(context, ServiceManager.getInstance().getServerAddress() + "api/" + api,
						"gameId=" + gameId + (params == null ? "" : "&" + params), null, "POST");
				boolean ok = false;
				try {
					ok = request.execute("TEXT") == 0 && "ok".equals(new JSONObject(request.getResponse()).getString("stat"));
				} catch (Exception e) {
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						onProgress(false);
						if (done) {
							onComplete();
						}
					}
				});
			}
		}).start();
	}
}
