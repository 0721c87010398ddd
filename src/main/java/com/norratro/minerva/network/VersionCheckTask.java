/*
 * Fetches the server's version code in the background and compares it with the installed app's. A
 * higher server code shows an update dialog that cannot be dismissed. No server code at all sends
 * the communication error message to the handler. An equal or lower server code does nothing.
 */
package com.norratro.minerva.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.norratro.minerva.common.Logger;
import com.norratro.minerva.common.ServerUrl;
import com.norratro.res.R;
import com.norratro.utils.HttpRequest;

import org.json.JSONObject;

/**
 * サーバーのバージョンコードとアプリのバージョンコードを比較するタスクです.
 */
public class VersionCheckTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "VersionCheckTask";

	private final Activity activity;

	/** 通信エラーの通知先のハンドラです. */
	private final Handler handler;

	public VersionCheckTask(final Activity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * @return サーバーのバージョンコード、取得できない場合はnull
	 */
	@Override
	protected Integer doInBackground(final Void... params) {
		HttpRequest http = new HttpRequest(this.activity, ServerUrl.getVersionCodeUrl(), null, null, "GET");
		try {
			// A non-zero execute result, or any failure while parsing, falls through to null.
			if (http.execute(null) == 0) {
				return new JSONObject(http.getResponse()).getInt("versionCode");
			}
		} catch (Exception e) {
			Logger.logError(TAG, "version code error", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Integer serverVersion) {
		int appVersion;
		try {
			appVersion = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Without the app's own code, nothing is compared and nothing is reported.
			return;
		}
		Logger.logDebugWithTag(TAG, "server:" + serverVersion + " app:" + appVersion);
		if (serverVersion == null) {
			// Message 6 with 4 is the communication error dialog, the same one GgeeConnection
			// sends.
			this.handler.sendMessage(this.handler.obtainMessage(6, 4));
		} else if (serverVersion > appVersion) {
			// An outdated app can only go to the market.
			AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
			// Example: server 12 and app 11 shows this dialog; server 11 and app 11 shows nothing.
			// The only way out opens the market URL and finishes the activity.
			alert.setCancelable(false);
			alert.setMessage(R.string.update_message);
			alert.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrl.getMarketUrl())));
					activity.finish();
				}
			});
			alert.show();
		}
	}
}
