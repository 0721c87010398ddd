package com.norratro.utils.android;

/**
 * Paths into the app's assets, written file:///android_asset/&lt;path&gt;.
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
}
