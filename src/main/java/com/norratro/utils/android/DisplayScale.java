package com.norratro.utils.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales the resources so that the screen's short side is baseWidth density-independent pixels.
 */
public final class DisplayScale {
	private DisplayScale() {
	}

	public static void setDisplayFitScale(Context context, Resources res, int baseWidth) {
		DisplayMetrics dm = res.getDisplayMetrics();
		float scale = (float) Math.min(dm.widthPixels, dm.heightPixels) / baseWidth;
		if (scale > 0 && dm.density != scale) {
			dm.scaledDensity = dm.scaledDensity / dm.density * scale;
			dm.density = scale;
			dm.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * scale);
		}
	}
}
