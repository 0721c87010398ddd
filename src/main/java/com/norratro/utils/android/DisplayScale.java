package com.norratro.utils.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the resources so that the screen's short side is baseWidth density-independent pixels,
 * unless the user has turned fitting off.
 */
public final class DisplayScale {
	private static final String PREFS = "ggee_display_scale";
	private static final String KEY = "fit";
	/** Set once the app has asked for fitting, whatever the user's setting. */
	private static boolean appFit = false;

	private DisplayScale() {
	}

	public static void setDisplayFitScale(Context context, Resources res, int baseWidth) {
		appFit = true;
		if (!getUserSetting(context)) {
			return;
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		float scale = (float) Math.min(dm.widthPixels, dm.heightPixels) / baseWidth;
		if (scale > 0 && dm.density != scale) {
			dm.scaledDensity = dm.scaledDensity / dm.density * scale;
			dm.density = scale;
			dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * scale);
		}
	}

	/**
	 * @return true when the app fits its display with setDisplayFitScale, so the user may turn it
	 *         on and off
	 */
	public static boolean isAppDisplayFit(Resources res) {
		return appFit;
	}

	/**
	 * @return the user's fitting setting, on until turned off
	 */
	public static boolean getUserSetting(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY, true);
	}

	/**
	 * Saves the user's fitting setting; it takes effect at the app's next start.
	 */
	public static void setUserSetting(Context context, boolean fit) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, fit).commit();
	}
}
