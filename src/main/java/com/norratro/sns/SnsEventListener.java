package com.norratro.sns;

import android.webkit.WebChromeClient;

/**
 * What SNSView asks of the screen that hosts it: opening pages, the footer menu button, the
 * ticket bar's buttons and toasts.
 */
public interface SnsEventListener {
	void openUrlHistory(String url);

	void onLeftMonthGameOpen();

	WebChromeClient getWebChromeClient();

	void setVisible(int visibility);

	void sendCommitPayment();

	void showToast(int resId);

	void onTicketStart();

	void onTicketUpdate();

	void onRequestBalanceClick();
}
