package com.norratro.utils.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Resolves paths and packages for the SDK.
 */
public final class AssetPathResolver {
	private AssetPathResolver() {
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
