/*
 * Runnable posted on the web view's handler after a failed download; it shows a message dialog
 * with the update-error string resource, using the web view's context.
 */
package com.norratro.ticket;

import com.norratro.config.ResourceHelper;
import com.norratro.utils.android.DialogHelper;

class TicketErrorRunnable implements Runnable {

	final TicketLoaderWebView webView;

	TicketErrorRunnable(TicketLoaderWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		DialogHelper.showMessageDialog(null, webView.getContext(), webView.getContext().getString(ResourceHelper.getInstance().getResourceId("string", "ggee_ticket_rpk_update_error")), false, null);
	}
}
