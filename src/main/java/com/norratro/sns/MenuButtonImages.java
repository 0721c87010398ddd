package com.norratro.sns;

import android.graphics.drawable.Drawable;

/**
 * The images of the footer's fifth button, which opens and closes the footer menu.
 */
public interface MenuButtonImages {
	Drawable getImgReleased();

	Drawable getImgPressed();

	Drawable getImgHighlight();

	Drawable getImgOpenedPressed();
}
