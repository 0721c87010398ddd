/*
 * Ticket controller that shows a wait spinner while the ticket UI is up and reports result 1 once
 * the UI hides. start launches a thread running InstallRunnable, which queues the spinner and
 * polling messages for MessageHandler. onShow and onHide flip showing, and the poll reads it.
 * setListeners must have run before polling ends, because reportResult calls stateListener.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norratro.ticket.TicketController;
import com.norratro.ticket.TicketErrorListener;
import com.norratro.ticket.TicketStateListener;

public final class TicketDialogController extends TicketController {
	ProgressDialog progressDialog = null;
	private TicketStateListener stateListener;
	Handler handler;
	/**
	 * Written by the show and hide callbacks and read by MessageHandler each time it polls.
	 */
	boolean showing = false;

	public TicketDialogController(Context context) {
		super(context);
		// The handler binds to the constructing thread's looper, so that thread needs a Looper.
		handler = new MessageHandler(this);
	}

	private void startWaitThread() {
		Thread thread = new Thread(new InstallRunnable(this));
		thread.start();
	}

	final void reportResult() {
		// Always reports 1, whatever happened while the ticket UI was showing.
		int result = 1;
		stateListener.onResult(result);
	}

	@Override
	public void onShow() {
		super.onShow();
		showing = true;
	}

	@Override
	public void setListeners(TicketStateListener ticketHandler,
			TicketErrorListener ticketErrorHandler) {
		super.setListeners(ticketHandler, ticketErrorHandler);
		stateListener = ticketHandler;
	}

	@Override
	public void onHide() {
		super.onHide();
		showing = false;
	}

	@Override
	public String getGameId() {
		String gameId = GgeeSession.getInstance().getTitle();
		return gameId;
	}

	@Override
	public String getVersionCode() {
		String versionCode = "";
		// Any lookup failure leaves the version code as an empty string.
		try {
			String p = getContext().getPackageName();
			PackageInfo info = getContext()
					.getPackageManager().getPackageInfo(p,
							PackageManager.GET_META_DATA);
			versionCode = Integer.toString(info.versionCode);
		} catch (Exception e) {
		}
		return versionCode;
	}

	@Override
	public void start() {
		startWaitThread();
	}
}
