package com.norratro;

import com.norratro.utils.android.GgeeLog;

/**
 * The Class InstallRunnable.
 */
class InstallRunnable implements Runnable {

	/** The controller. */
	final TicketDialogController controller;

	/**
	 * Instantiates a new install runnable.
	 * 
	 * @param controller
	 *            the controller
	 */
	InstallRunnable(TicketDialogController controller) {
		this.controller = controller;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The first poll (message 50) runs 500 ms after the dialog message.
		int showDelay = 500;
		try {
			// Message 1 is sent first so the dialog shows before any poll.
			controller.handler.sendMessage(controller.handler.obtainMessage(1,
					null));
			controller.handler.sendMessageDelayed(controller.handler
					.obtainMessage(50, null), showDelay);
		} catch (Exception e) {
			GgeeLog.error("install error e:" + e.toString());
		}
	}
}
