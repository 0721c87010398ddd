package com.norratro.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norratro.config.UrlBuilder;

/**
 * The social (jacket) web screen: opens at start_url, posting jacket_add_post where given, or at
 * the default jacket page.
 */
public class JacketActivity extends Activity {
	JacketView jacketView;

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
		String startUrl = intent.getStringExtra("start_url");
		if (startUrl == null) {
			startUrl = UrlBuilder.getMyPageUrl();
		}
		jacketView = new JacketView(this);
		setContentView(jacketView);
		jacketView.set(handler, intent.getStringExtra("appid"), intent.getStringExtra("jacket_add_post"), startUrl, null);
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
}
