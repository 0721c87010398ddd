/*
 * Runs the ticket wait UI on the looper thread of the thread that built it. Every message first
 * dismisses and clears any open progress dialog. Message 1 then shows a non-cancellable spinner
 * with the "ggee_ticket_wait_message" string. Message 50 polls: while the controller is showing,
 * it reposts itself 500 ms later; otherwise it calls reportResult. InstallRunnable sends 1 and
 * then 50 after a delay, so the spinner closes when the first 50 arrives.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.norratro.utils.android.GgeeLog;

final class MessageHandler extends Handler {

    MessageHandler(TicketDialogController ticketDialogController) {
        super();
        controller = ticketDialogController;
    }

    @Override
    public void handleMessage(Message msg) {
        GgeeLog.debug("handleMessage what:" + msg.what);
        try {
            // Because this runs for every message, the spinner from message 1 is gone once polling
            // starts.
            if (controller.progressDialog != null) {
                controller.progressDialog.dismiss();
                controller.progressDialog = null;
            }
        } catch (Exception e) {
        }
        try {
            int waitTime = 500;
            switch (msg.what) {
            case 1:
                // the search key must not interrupt the wait dialog
                ProgressDialog dlg = new ProgressDialog(controller.getContext()) {
                    @Override
                    public boolean onSearchRequested() {
                        // Returning false keeps the search key from opening search over the wait
                        // dialog.
                        return false;
                    }
                };
                controller.progressDialog = dlg;
                controller.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                int messageId = controller
                    .getContext()
                    .getResources()
                    .getIdentifier("ggee_ticket_wait_message", "string",
                                   controller.getContext().getPackageName());
                String message = controller.getContext().getString(messageId);
                controller.progressDialog.setMessage(message);
                controller.progressDialog.setCancelable(false);
                controller.progressDialog.show();
                break;

            case 50:
                if (controller.showing) {
                    waitTime = 500;
                    // The looper recycles a message after handleMessage returns, so a copy is
                    // queued instead of msg itself.
                    Message msgCopy = new Message();
                    msgCopy.copyFrom(msg);
                    controller.handler.sendMessageDelayed(msgCopy, waitTime);
                } else {
                    controller.reportResult();
                }
                break;
            }
        } catch (Exception e) {
            GgeeLog.error("handler error e:" + e.toString());
        }
    }

    final TicketDialogController controller;
}
