package com.norratro.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norratro.GgeeSession;
import com.norratro.TicketDialogController;
import com.norratro.config.UrlBuilder;
import com.norratro.ticket.TicketHandler;
import com.norratro.ticket.TicketStateListener;
import com.norratro.utils.service.ResourceExtractor;

/**
 * The social (jacket) web screen: opens at start_url, posting jacket_add_post where given, or at
 * the default jacket page, with the cookies of cookie_url. Hosts the jacket view beneath SNSView's
 * ticket bar, footer and footer menu; the MENU key slides the bar in and out.
 */
public class JacketActivity extends Activity implements SnsEventListener {
	JacketView jacketView;
	SNSView snsView;
	/** The ticket bar's flow: its wait dialog, state report and version check. */
	TicketDialogController ticket;
	/** The bar's requests to the ticket server; the bar's toasts tell the player. */
	final TicketHandler ticketRequests = new TicketHandler(this) {
		@Override
		public void onProgress(boolean progress) {
		}

		@Override
		public void onComplete() {
		}
	};

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == JacketView.MSG_VIEW_REMOVE) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		// The caller's orientation: portrait stays portrait, any other is landscape.
		if (intent.hasExtra("orientation")) {
			setRequestedOrientation(intent.getIntExtra("orientation", 0) == Configuration.ORIENTATION_PORTRAIT
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		String startUrl = intent.getStringExtra("start_url");
		if (startUrl == null) {
			startUrl = UrlBuilder.getMyPageUrl();
		}
		if (intent.hasExtra("cookie_url")) {
			ResourceExtractor.syncCookies(startUrl, intent.getStringExtra("cookie_url"));
		}
		GgeeSession session = GgeeSession.getInstance();
		setContentView(session.getResourceId("R.layout.ggee_jacket"));
		ProgressBar progressBar = (ProgressBar) findViewById(session.getResourceId("R.id.ggee_jacket_progress"));
		snsView = (SNSView) findViewById(session.getResourceId("R.id.ggee_sns_view"));
		jacketView = new JacketView(this);
		jacketView.set(handler, intent.getStringExtra("appid"), intent.getStringExtra("jacket_add_post"), startUrl, progressBar);
		// The footer follows the page: shown on its URL patterns, its page's button highlighted.
		jacketView.setWebViewClient(new SnsWebViewClient(jacketView, this) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				snsView.checkFooterVisibleUrlPatterns(url);
				if (snsView.mFooterButtonList != null) {
					snsView.changeFooterImgHighlight(url);
				}
			}
		});
		ticket = new TicketDialogController(this);
		ticket.setListeners(new TicketStateListener() {
			@Override
			public void onStateChanged(boolean singleCheck, int code) {
				ticket.checkVersion();
			}
		}, null);
		ticket.onShow();
		snsView.init(this, this, progressBar, jacketView);
		jacketView.start();
	}

	@Override
	public void onBackPressed() {
		if (jacketView.canGoBack()) {
			jacketView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			snsView.switchView();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void openUrlHistory(String url) {
		jacketView.loadUrl(url);
	}

	/**
	 * The footer's menu button: opens the footer menu, or closes it when shown.
	 */
	public void onLeftMonthGameOpen() {
		if (snsView.mFooterMenuLayout.isShown()) {
			snsView.footerMenuClose();
		} else {
			snsView.footerMenuOpen();
		}
	}

	public WebChromeClient getWebChromeClient() {
		return jacketView.chromeClient;
	}

	/**
	 * Told when the bar has slid in or out; then loads the page it was given for that.
	 */
	public void setVisible(int visibility) {
		if (visibility == View.VISIBLE) {
			ticket.onShow();
		} else {
			ticket.onHide();
		}
		if (snsView.mWillLoadUrl != null) {
			openUrlHistory(snsView.mWillLoadUrl);
			snsView.mWillLoadUrl = null;
		}
	}

	/**
	 * The started ticket's use is committed as the bar slides out.
	 */
	public void sendCommitPayment() {
		if (snsView.isTicketStarted) {
			ticketRequests.commitTicket(ticket.getGameId());
		}
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the ticket: the bar slides out and its start button becomes a restart button. The
	 * wait dialog shows until the bar is hidden; then the game's version is checked.
	 */
	public void onTicketStart() {
		ticket.start();
		snsView.isTicketStarted = true;
		snsView.viewSlideOut();
	}

	/**
	 * Checks the game's version: a newer one opens the update dialog.
	 */
	public void onTicketUpdate() {
		ticket.checkVersion();
		snsView.viewSlideOut();
	}

	/**
	 * The title asks to be told when a ticket is ready.
	 */
	public void onRequestBalanceClick() {
		ticketRequests.requestNotice(ticket.getGameId());
	}
}
