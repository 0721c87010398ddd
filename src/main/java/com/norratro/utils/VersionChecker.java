package com.norratro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.ResourceHelper;
import com.norratro.config.ServiceManager;
import com.norratro.config.UrlBuilder;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the platform for the oldest version of the app that it still serves.
 */
public class VersionChecker {
	/**
	 * Blocking: call it off the main thread. When this version is older, a dialog sends the user
	 * to the store's page of the app and closes the activity.
	 * @return false when this version is older
	 * @throws Exception when no answer came
	 */
	public boolean check(final Activity activity) throws Exception {
		String url = UrlBuilder.getApiBasePath() + "app.getMinVersion?appId=" + ServiceManager.getInstance().getAppId();
		HttpRequest request = new HttpRequest(activity, url, null, null, "GET");
		if (request.execute("TEXT") != 0) {
			throw new IOException("version check failed");
		}
		int required = new JSONObject(request.getResponse()).getInt("minVersionCode");
		if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode >= required) {
			return true;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
				.setMessage(ResourceHelper.getInstance().getResourceId("string", "ggeekakao_version_up"))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								ServiceManager.getInstance().getMarketSearchBase() + activity.getPackageName())));
						activity.finish();
					}
				}).show();
			}
		});
		return false;
	}
}
