package com.norratro.utils.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * The app's details as the trackers report them.
 */
public final class TrackerMars {
	private TrackerMars() {
	}

	/** The package name, version code and version name as JSON; "" when they can't be read. */
	public static String getAppInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new JSONObject().put("packageName", info.packageName).put("versionCode", info.versionCode)
					.put("versionName", info.versionName).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
