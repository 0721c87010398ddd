package com.norratro.utils.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Paths into the app's assets, written file:///android_asset/&lt;path&gt;, and the state of
 * packages on this device.
 */
public final class AssetPathResolver {
	static final String ASSET_PREFIX = "file:///android_asset/";

	private AssetPathResolver() {
	}

	/**
	 * @return the path within the assets, or null for a path outside them
	 */
	public static String resolve(String path) {
		return path != null && path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : null;
	}

	/**
	 * The state of a package on this device: 0 for this app itself (a null name or its own), 2 for
	 * another installed package, 1 for one that is not installed.
	 */
	public static int getRegisterState(final Context context, final String packageName) {
		if (packageName == null || packageName.equals(context.getPackageName())) {
			return 0;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return 2;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
